package app.gdx.util

import e.c.a.g_2

/**
 * Posts the given function as a [Runnable] through `g_2.a`.
 */
inline fun runOnMainThread(crossinline function: () -> Unit) {
    // The function is crossinline because it runs inside another lambda, so it cannot return
    // non-locally.
    g_2.a.a {
        function()
    }
}
