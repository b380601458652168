package app.common

import android.view.View

fun View.show() {
    visibility = View.VISIBLE
}

/**
 * GONE, so a hidden view takes no room in its layout.
 */
fun View.hide() {
    visibility = View.GONE
}
