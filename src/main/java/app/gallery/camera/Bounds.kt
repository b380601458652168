/*
 * Holds a min–max interval that can be shifted as a unit and tested for overlap with another
 * range.
 */
package app.gallery.camera

class Bounds(min: Float, max: Float) {
    var min: Float = min
        private set
    var max: Float = max
        private set

    fun shift(delta: Float) {
        min += delta
        max += delta
    }

    fun overlaps(objectMin: Float, objectMax: Float) =
            !(objectMax < min || objectMin > max)
}
