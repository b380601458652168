package app.gdx.util

object Lists {

    /**
     * A list of [size] elements, each made by [init] from its index.
     */
    inline fun <T> create(size: Int, init: (Int) -> T): ArrayList<T> {
        val list = ArrayList<T>(size)
        for (i in 0 until size) {
            list.add(init(i))
        }
        return list
    }
}
