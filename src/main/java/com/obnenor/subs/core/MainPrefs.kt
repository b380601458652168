package com.obnenor.subs.core

import android.content.Context
import app.prefs.BasePrefs
import com.f2prateek.rx.preferences2.Preference

/**
 * The subscription state kept between launches: the last status (stored by its state id) and the
 * order ids and token that the check task compares against.
 */
class MainPrefs(context: Context) : BasePrefs(context) {
    override val prefsName: String
        get() = "subs_main"

    fun subscriptionStatus(): Preference<SubscriptionStatus> =
        rxPrefs.getObject("status", SubscriptionStatus(SubscriptionStatus.State.Inactive), StatusConverter)

    fun trialOrderId(): Preference<String> = rxPrefs.getString("trial_order_id", "")

    fun lastOrderId(): Preference<String> = rxPrefs.getString("last_order_id", "")

    fun lastPurchaseToken(): Preference<String> = rxPrefs.getString("last_purchase_token", "")

    fun isFirstPaymentTracked(): Preference<Boolean> = rxPrefs.getBoolean("first_payment_tracked", false)

    private object StatusConverter : Preference.Converter<SubscriptionStatus> {
        override fun deserialize(serialized: String): SubscriptionStatus =
            SubscriptionStatus(SubscriptionStatus.State.fromId(serialized.toIntOrNull() ?: 0))

        override fun serialize(value: SubscriptionStatus): String = value.state.id.toString()
    }
}
