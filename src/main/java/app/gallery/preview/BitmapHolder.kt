package app.gallery.preview

import android.graphics.Bitmap
import app.side.switchmaps.Treasure

/**
 * Read-only pairing of a bitmap with its Treasure source and a loaded flag.
 */
class BitmapHolder (private val source: Treasure, private val loaded: Boolean, private val bitmap: Bitmap) {
    //getters
    public fun getBitmap() = this.bitmap
    public fun getSource() = this.source
    public fun getLoaded() = this.loaded
}
