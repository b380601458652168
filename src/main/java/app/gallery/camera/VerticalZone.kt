/*
 * The three vertical zones that ZoneTracker picks from the camera's scroll bounds.
 */
package app.gallery.camera

enum class VerticalZone {
    Top,
    Middle,
    Bottom
}
