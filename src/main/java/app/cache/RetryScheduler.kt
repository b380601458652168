/*
 * Drives repeated purchase history checks through a Handler on the creating thread's looper. start
 * runs a check if the last save is over a minute old. Each failed result while active posts a
 * delayed message that starts another check. Success resets the counter; stop cancels pending
 * retries but lets a running check finish.
 */
package app.cache

import android.os.Handler
import android.os.Message
import app.billing2.PurchaseHistoryCheck
import com.obnenor.subs.core.BillingManager

internal class RetryScheduler(
    private val billingClient: BillingManager,
    private val prefs: PrefsStore
) : Handler.Callback {

    private val handler = Handler(this)
    private var task: PurchaseHistoryCheck? = null
    private var retryCount = 0
    private var active = false

    private fun cancelPending() {
        handler.removeCallbacksAndMessages(null)
    }

    private fun startCheck() {
        // Cancels any running check so only the newest one reports back.
        task?.cancel()
        task = PurchaseHistoryCheck(billingClient, prefs)
        task?.execute { result ->
            task = null

            if (result == true) {
                retryCount = 0
            } else if (active) {
                retryCount++
                scheduleRetry()
            }
        }
    }

    private fun scheduleRetry() {
        cancelPending()
        val neverChecked = prefs.lastCheckTime == 0L
        // The count is raised before this runs. With no save yet: attempts 1–2 wait 5 s, 3–4 wait
        // 30 s, 5–7 wait 60 s, then stop. Otherwise: 1–2 wait 30 s, 3–5 wait 60 s, then stop.
        val delayMs = when {
            // Delays grow with the attempt count; -1 stops retrying
            neverChecked && retryCount <= 2 -> 5_000L
            neverChecked && retryCount > 7 -> -1L
            neverChecked && retryCount > 4 -> 60_000L
            neverChecked -> 30_000L
            retryCount > 5 -> -1L
            retryCount > 2 -> 60_000L
            else -> 30_000L
        }
        if (delayMs >= 0) handler.sendEmptyMessageDelayed(0, delayMs)
    }

    override fun handleMessage(msg: Message): Boolean {
        if (active) startCheck()
        return true
    }

    internal fun stop() {
        active = false
        cancelPending()
    }

    internal fun start() {
        active = true
        retryCount = 0

        if (task == null) {
            val delta = System.currentTimeMillis() - prefs.lastCheckTime
            if (delta > 60_000L) startCheck()
        }
    }

    internal fun checkStale() {
        val delta = System.currentTimeMillis() - prefs.lastCheckTime
        if (delta > 60_000L) startCheck()
    }

}
