/*
 * Maps each subscription state to the string used to store or exchange it.
 */
package com.obnenor.gandalf.model.config

enum class SubscriptionState(val stringValue: String) {
    INACTIVE("free"),
    ACTIVE_TRIAL("trial"),
    ACTIVE_PAID("paid"),
    EXPIRED_TRIAL("trial_cancelled"),
    EXPIRED_PAID("paid_cancelled");

    val isActive: Boolean get() = this == ACTIVE_TRIAL || this == ACTIVE_PAID

    companion object {
        /**
         * The match ignores case, so "PAID" gives ACTIVE_PAID. Any unknown or empty string falls
         * back to INACTIVE.
         */
        fun fromValue(value: String) =
            values().firstOrNull { it.stringValue.equals(value, true) } ?: INACTIVE
    }
}
