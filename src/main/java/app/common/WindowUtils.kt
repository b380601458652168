/*
 * Puts windows and dialogs into immersive full-screen mode. Any exception thrown while applying
 * the flags is logged through Timber rather than propagated.
 */
package app.common

import android.app.Dialog
import android.view.View
import android.view.Window
import android.view.WindowManager
import timber.log.Timber

fun Window.enableImmersiveMode() {

    try {
        // Keeps the screen on and lets the layout extend past the screen bounds.
        addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON or
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)

        // Hides the status and navigation bars and lays out content behind them. With the sticky
        // flag, the bars reappear only briefly on a swipe.
        decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_FULLSCREEN
                or View.SYSTEM_UI_FLAG_LOW_PROFILE
                or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)

        // Re-apply the flags once the system has cleared them
        decorView.setOnSystemUiVisibilityChangeListener {
            // The listener re-applies the full flag set only when the new visibility value lacks
            // the sticky bit.
            if ((it and View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY) == 0) {
                applyImmersiveFlags()
            }
        }
    } catch (e: Exception) {
        Timber.e(e)
    }
}

fun Window.applyImmersiveFlags() {
    try {
        decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_FULLSCREEN
                or View.SYSTEM_UI_FLAG_LOW_PROFILE
                or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
    } catch (e: Exception) {
        Timber.e(e)
    }
}

fun Dialog.enableImmersiveDialog() {
    window?.apply {
        // The window is made not focusable before the immersive flags are set.
        setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
        enableImmersiveMode()
    }
}

fun Dialog.disableImmersiveDialog() {
    window?.apply {
        // Only the not-focusable flag is cleared. Keep-screen-on, no-limits and the system UI
        // flags stay in place.
        clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
    }
}
