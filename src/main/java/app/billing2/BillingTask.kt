/*
 * Base for one-shot billing jobs: execute stores the callback and registers the task as a listener
 * on the billing manager. The setup callbacks then either run performTask or deliver null.
 * Subclasses finish through complete, which delivers the result once and unregisters. Cancelling
 * drops the callback, so no later result reaches the caller.
 */
package app.billing2

import com.android.billingclient.api.BillingClient
import com.obnenor.subs.core.BillingManager
import timber.log.Timber

abstract class BillingTask<Result>(private val billingClient: BillingManager) : BillingManager.ClientListener {

    private var cancelled = false
    private var callback: ((Result?) -> Unit)? = null

    open fun execute(callback: (Result?) -> Unit) {
        this.callback = callback
        Timber.d("Starting billing task: ${javaClass.simpleName}")
        billingClient.addListener(this)
    }

    fun cancel() {
        cancelled = true
        this.callback = null
    }

    protected fun release() {
        billingClient.removeListener(this)
    }

    fun isCancelled() = cancelled

    protected fun complete(result: Result?) {
        deliver(result)
        release()
    }

    /**
     * The callback is cleared after it runs, so a second deliver does nothing.
     */
    protected fun deliver(result: Result?) {
        if (cancelled) return
        callback?.invoke(result)
        callback = null
    }

    //region Listener

    override fun onSetupFinished(billingResult: BillingClient) {
        if (cancelled) {
            release()
        } else {
            performTask(billingResult)
        }
    }

    override fun onSetupFailed(responseCode: Int) {
        if (cancelled) return
        deliver(null)
    }

    override fun onDisconnected() {
        if (cancelled) return
        deliver(null)
    }

    abstract fun performTask(billingResult: BillingClient)

    //endregion
}
