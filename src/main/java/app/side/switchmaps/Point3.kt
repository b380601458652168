/*
 * Mutable integer 3D coordinate with value equality, used for grid positions and scratch points.
 */
package app.side.switchmaps

class Point3(
    var x: Int,
    var y: Int,
    var z: Int,
) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is Point3) return false

        return x == other.x &&
                y == other.y &&
                z == other.z
    }

    override fun hashCode(): Int {
        // Combines the components with multiplier 31, so equal points hash alike.
        var result = x.hashCode()
        result = 31 * result + y.hashCode()
        result = 31 * result + z.hashCode()
        return result
    }

    override fun toString(): String {
        return "XYZ(x=$x, y=$y, z=$z)"
    }
}
