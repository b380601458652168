package app.common

import androidx.fragment.app.h_2

fun h_2.executeSafely() {

    executeSafelyOrThrow(true)
}

fun h_2.popBackStackSafely() {

    popBackStackSafelyOrThrow(true)
}

/**
 * With safely true, an IllegalStateException from e() goes to l.a.a.a instead of propagating;
 * other exceptions still propagate.
 */
fun h_2.executeSafelyOrThrow(safely: Boolean) {
    if (safely) {
        try {
            e()
        } catch (e: IllegalStateException) {
            l.a.a.a(e)
        }
    } else {

        e()

    }
}

fun h_2.popBackStackSafelyOrThrow(safely: Boolean) {
    if (safely) {
        try {
            f()
        } catch (e: IllegalStateException) {
            l.a.a.a(e)
        }
    } else {

        f()

    }
}
