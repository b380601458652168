/*
 * Copies the floats at indices from until to into destination, shifted by destinationOffset, and
 * returns destination.
 */
package app.common

fun FloatArray.copyFloats(
        destination: FloatArray,
        destinationOffset: Int = 0,
        from: Int = 0,
        to: Int = size
) = destination.apply {
    for (i in from until to) {
        destination[i + destinationOffset] = this@copyFloats[i]
    }
}
