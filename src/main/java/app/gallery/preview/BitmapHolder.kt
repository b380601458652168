/*
 * Pairs a Treasure with a Bitmap and a loaded flag.
 */
package app.gallery.preview

import android.graphics.Bitmap
import app.side.switchmaps.Treasure

class BitmapHolder (val source: Treasure, val loaded: Boolean, val bitmap: Bitmap)
