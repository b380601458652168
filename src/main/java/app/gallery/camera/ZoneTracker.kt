/*
 * Sorts the camera's vertical bounds into a zone and tells the screen only when the zone changes.
 */
package app.gallery.camera

import com.studio.game.gallery.gdx.GalleryScreen

class ZoneTracker(private val context: GalleryScreen) {
    private var zone: VerticalZone = VerticalZone.Middle

    private fun currentZone(): VerticalZone =
            context.inputProcessor.bounds.run {
                when {
                    // Top applies when the whole span is above 1130, and Bottom when all of it is
                    // below 830. For example, bounds 900..1500 count as Middle.
                    min > 1130 -> VerticalZone.Top
                    max < 830 -> VerticalZone.Bottom
                    else -> VerticalZone.Middle
                }
            }

    fun update() {
        val currentZone = currentZone()
        if (currentZone != zone) {
            zone = currentZone
            context.setZoomLevel(zone)
        }
    }
}
