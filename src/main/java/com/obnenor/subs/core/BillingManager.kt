/*
 * Shares one Play Store BillingClient among registered ClientListeners. It connects when the first
 * listener is added and ends the connection 2 seconds after no listeners remain, unless retention
 * is on. Setup results and disconnects go to every listener, and a failure or disconnect tears the
 * client down and clears the list. Purchase updates go to the PurchaseCallback when it claims
 * them, otherwise to the update listener.
 */
package com.obnenor.subs.core

import android.content.Context
import android.os.Handler
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import timber.log.Timber
import java.util.LinkedList

class BillingManager(private val context: Context)
  : BillingClientStateListener, PurchasesUpdatedListener {

  interface PurchaseCallback {
    fun canHandlePurchases(responseCode: Int, purchases: List<Purchase>?) : Boolean
    fun handlePurchases(responseCode: Int, purchases: List<Purchase>?)
  }

  interface ClientListener {
    /**
     * Called if service was succesfull connected to PlayStore
     */
    fun onSetupFinished(client: BillingClient)

    /**
     * Called if some error occurs while connecting to PlayStore
     */
    fun onSetupFailed(code : Int)

    /**
     * Called when connection to PlayStore is interrupted
     */
    fun onDisconnected()
  }

  private var billingClient: BillingClient? = null

  /**
   * True from connect() until setup finishes or teardown runs; while it is set, addListener leaves
   * new listeners to be notified by onBillingSetupFinished.
   */
  private var connecting: Boolean = false

  /**
   * removeListener swaps in a filtered copy, so one call drops every equal entry, including
   * duplicates.
   */
  private var listeners: LinkedList<ClientListener> = LinkedList()

  private var updateListener: PurchasesUpdatedListener? = null

  fun setUpdateListener(updateListener: PurchasesUpdatedListener?) {
    this.updateListener = updateListener
  }

  fun setPurchaseCallback(purchaseCallback: PurchaseCallback?) {
    this.purchaseCallback = purchaseCallback
  }

  private var purchaseCallback: PurchaseCallback? = null

  private val handler: Handler = Handler()

  private fun tryScheduleDestroy() : Boolean {
    if (!retainConnection && listeners.isEmpty()) {
      scheduleDestroy()
      return true
    }
    return false
  }

  private fun scheduleDestroy() {
    Timber.d("Destroy of BillingClient is scheduled")
    // Re-checks canDisconnect when the delay fires, so a listener added or retention enabled in
    // the meantime keeps the client alive.
    handler.postDelayed({
      if (checkCanDisconnect(this@BillingManager)) {
        destroyClient(this@BillingManager)
      }
    }, 2000L)
  }

  private fun cancelScheduledDestroy() {
    // Clears every pending message on this handler, which in this class means any scheduled
    // destroy.
    handler.removeCallbacksAndMessages(null)
  }

  private var retainConnection: Boolean = false

  /**
   * Requires a live client, so a destroy that fires after teardown does nothing.
   */
  private fun canDisconnect() = !retainConnection && billingClient != null && listeners.isEmpty()

  private fun connect() {
    connecting = true
    val builder = BillingClient
      .newBuilder(context)
    builder.setListener(this)
    billingClient = builder.build()
    billingClient?.startConnection(this)
  }

  override fun onBillingServiceDisconnected() {
    Timber.d("BillingClient connection is interrupted")
    for (listener in listeners) {
      listener.onDisconnected()
    }
    // Teardown clears the listeners, so they must call addListener again to get a new client.
    teardownClient()
  }

  override fun onBillingSetupFinished(responseCode: Int) {
    connecting = false
    if (responseCode == BillingClient.BillingResponse.OK) {
      Timber.d("BillingClient is connected")
      billingClient?.let { client ->
        for (listener in listeners) {
          listener.onSetupFinished(client)
        }
      }
    } else {
      Timber.d("BillingClient connection is failed")
      for (listener in listeners) {
        listener.onSetupFailed(responseCode)
      }
      // After a failed setup the client and listeners are dropped, and the next addListener builds
      // a fresh client.
      teardownClient()
    }
  }

  override fun onPurchasesUpdated(code: Int, purchases: List<Purchase>?) {
    // With no callback set, the null result is not equal to true, so updates go to updateListener.
    if (purchaseCallback?.canHandlePurchases(code, purchases) == true) {
      purchaseCallback?.handlePurchases(code, purchases)
    } else {
      updateListener?.onPurchasesUpdated(code, purchases)
    }
  }

  /**
   * With no client, this call starts a connection. With a connected client, the listener is told
   * at once. During setup, it waits for onBillingSetupFinished.
   */
  fun addListener(listener: ClientListener) {
    cancelScheduledDestroy()
    listeners.add(listener)
    Timber.d("Connected user. Total: " + listeners.size)
    var client = billingClient
    if (client == null) {
      connect()
    } else if (!connecting) {
      listener.onSetupFinished(client)
    }
  }

  fun removeListener(listener: ClientListener) {
    listeners = LinkedList(listeners.filterNot { it == listener })
    Timber.d("Disconnected user. Total: " + listeners.size)
    // Removing the last listener with retention off schedules teardown 2000 ms later.
    tryScheduleDestroy()
  }

  /**
   * Enabling retention does not cancel a pending destroy, but the delayed check then skips it.
   */
  fun setRetainConnection(retainConnection: Boolean) {
    this.retainConnection = retainConnection
    if (!retainConnection) {
      if (!tryScheduleDestroy()) {
        Timber.d("Can't destroy. Waiting connected users(" + listeners.size + ")")
      }
    }
  }

  /**
   * Cancels any pending destroy first, then drops listeners, ends the connection and resets state
   * so that addListener reconnects.
   */
  private fun teardownClient() {
    Timber.d("BillingClient is destroyed")
    cancelScheduledDestroy()
    listeners.clear();
    billingClient?.endConnection();
    billingClient = null;
    connecting = false;
  }

  companion object{
    fun destroyClient(subj: BillingManager) {
      subj.teardownClient()
    }

    fun checkCanDisconnect(subj: BillingManager) = subj.canDisconnect()
  }

}
