/*
 * Describes a free region by offset and size; equality and hashing use both fields, and both are
 * mutable, so changing either changes the hash.
 */
package app.layout

class Span(var offset: Int, var size: Int) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Span) return false

        if (offset != other.offset) return false
        if (size != other.size) return false

        return true
    }

    override fun hashCode(): Int {
        var result = offset.hashCode()
        result = 31 * result + size.hashCode()
        return result
    }

    override fun toString(): String {
        return "MeshSpot(offset=$offset, size=$size)"
    }

}
