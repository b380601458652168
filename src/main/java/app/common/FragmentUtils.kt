package app.common

import androidx.fragment.app.FragmentManager
import timber.log.Timber

fun FragmentManager.popBackStackSafely() {

    popBackStackSafelyOrThrow(true)
}

fun FragmentManager.popBackStackImmediateSafely() {

    popBackStackImmediateSafelyOrThrow(true)
}

/**
 * With safely true, an IllegalStateException from the pop goes to Timber instead of propagating;
 * other exceptions still propagate.
 */
fun FragmentManager.popBackStackSafelyOrThrow(safely: Boolean) {
    if (safely) {
        try {
            popBackStack()
        } catch (e: IllegalStateException) {
            Timber.e(e)
        }
    } else {

        popBackStack()

    }
}

fun FragmentManager.popBackStackImmediateSafelyOrThrow(safely: Boolean) {
    if (safely) {
        try {
            popBackStackImmediate()
        } catch (e: IllegalStateException) {
            Timber.e(e)
        }
    } else {

        popBackStackImmediate()

    }
}
