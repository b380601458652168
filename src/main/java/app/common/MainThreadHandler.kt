/*
 * Runs actions on the main thread. An action runs inline when the caller is already there, and is
 * otherwise posted through one lazily created main-looper Handler.
 */
package app.common

import android.os.Handler
import android.os.Looper

private val mainThreadHandler: Handler by lazy {
    Handler(Looper.getMainLooper())
}

fun runOnMainThread(action: () -> Unit) {
    if (!isMainThread()) {
        mainThreadHandler.post { action() }
    } else {
        action()
    }
}

fun isMainThread(): Boolean {
    return Looper.getMainLooper() == Looper.myLooper()
}
