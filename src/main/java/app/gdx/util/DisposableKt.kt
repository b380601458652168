package app.gdx.util

import com.badlogic.gdx.utils.Disposable

/**
 * Disposes this [Disposable]. When [cause] is not null, any exception thrown
 * during disposal is added to it via [addSuppressed].
 *
 * Does nothing when this receiver is null.
 */
fun Disposable?.disposeSafely(cause: Throwable?) {
    // A null receiver makes this a no-op, whatever cause holds.
    this?.let {
        if (cause == null) dispose()
        else try {
            dispose()
        } catch (suppressed: Throwable) {
            // Keeps the original failure primary while recording the disposal error.
            cause.addSuppressed(suppressed)
        }
    }
}
