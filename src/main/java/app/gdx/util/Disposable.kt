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

/** Runs [block] with this [Disposable] and disposes it afterwards, also when [block] throws. */
inline fun <T : Disposable, R> T.use(block: (T) -> R): R {
    var cause: Throwable? = null
    try {
        return block(this)
    } catch (t: Throwable) {
        cause = t
        throw t
    } finally {
        disposeSafely(cause)
    }
}
