/*
 * Runs a lambda inline when already on the main thread, and otherwise posts it through a new
 * main-looper Handler.
 */
package app.billing.util

import android.os.Handler
import android.os.Looper

fun runOnMainThread(runnable: () -> Unit) {
    val mainLooper = Looper.getMainLooper()
    if (Looper.myLooper() == mainLooper) {
        runnable()
    } else {
        val mainHandler = Handler(mainLooper)
        mainHandler.post { runnable() }
    }
}
