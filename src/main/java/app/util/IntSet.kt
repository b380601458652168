package app.util

/** Collection that only adds or removes integer values. */
class IntSet {

    /**
     * Duplicate adds are ignored; removing an absent key does nothing.
     */
    private val values = LinkedHashSet<Int>()

    val isEmpty: Boolean
        get() = values.isEmpty()

    val isNotEmpty: Boolean
        get() = values.isNotEmpty()

    fun add(key: Int) {
        values.add(key)
    }

    fun remove(key: Int) {
        values.remove(key)
    }
}
