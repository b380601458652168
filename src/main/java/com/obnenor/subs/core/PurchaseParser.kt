package com.obnenor.subs.core

import com.android.billingclient.api.Purchase

/**
 * Reads a Play order id. A renewal's order id is the first order's id followed by "..n" (n from
 * 0), so the id tells how many payments were made: "GPA.x" 0, "GPA.x..0" 1, "GPA.x..n" n + 1.
 */
object PurchaseParser {

    class OrderInfo(val orderId: String, val quantity: Int) {
        fun baseOrderId(): String = orderId.substringBefore("..")
    }

    fun parse(purchase: Purchase): OrderInfo? = parse(purchase.orderId)

    /** Null for a blank order id or a renewal suffix that is not a number. */
    fun parse(orderId: String?): OrderInfo? {
        if (orderId.isNullOrBlank()) return null
        if (!orderId.contains("..")) return OrderInfo(orderId, 0)
        val renewal = orderId.substringAfter("..").toIntOrNull() ?: return null
        return OrderInfo(orderId, renewal + 1)
    }
}
