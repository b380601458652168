package app.util

import app.billing.BillingKeys
import timber.log.Timber

/** Runs [block]; in test mode also logs how long it took. */
inline fun <R> measure(message: String, block: () -> R): R {
    // Outside test mode the block just runs, with no timing or log; its result is returned either
    // way.
    return if (BillingKeys.isTestMode()) {
        val startTime = System.nanoTime()
        val result = block()
        val elapsedMillis = (System.nanoTime() - startTime).toFloat() / 1_000_000f
        Timber.d("$message : ${elapsedMillis}ms")
        result
    } else {
        block()
    }
}
