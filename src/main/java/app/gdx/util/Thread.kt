package app.gdx.util

import com.badlogic.gdx.Gdx

/**
 * Posts the given function as a [Runnable] through `Gdx.app.postRunnable`.
 */
inline fun runOnMainThread(crossinline function: () -> Unit) {
    // The function is crossinline because it runs inside another lambda, so it cannot return
    // non-locally.
    Gdx.app.postRunnable {
        function()
    }
}
