/*
 * Holds mutable subscription state: flags, session token, device id, receipt and order id.
 */
package com.obnenor.subs.core

class SubsState {
  var enabled = false
  val trialActive: Boolean
    get() = false
  var sessionToken: String? = null
  val storeKey = "YOUR_STORE_KEY"
  var deviceId = ""
  var receipt = ""
  var orderId = ""
  fun hasReceipt() = receipt.isNotEmpty()

  var active = true;
}
