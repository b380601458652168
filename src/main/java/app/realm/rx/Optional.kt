package app.realm.rx

/**
 * Nullable wrapper that lets RxJava, which rejects null items, carry an absent object as a value.
 */
class Optional<Value>(
    val value: Value?,
) {
    val isEmpty: Boolean get() = value == null

    companion object {
        fun <Value> of(value: Value) = Optional(value)
        fun <Value> empty() = Optional<Value>(null)
    }
}
