/*
 * Wraps one subscription state, with an int id mapping for it. Equality, hashing and activity
 * depend only on that state.
 */
package com.obnenor.subs.core

import com.android.billingclient.api.Purchase

class SubscriptionStatus constructor(val state: SubscriptionStatus.State) {

    fun applyPurchase(source: Purchase?) {

    }

    fun touch(time: Long) {

    }

    /**
     * Only ActivePaid and ActiveTrial count as active; both expired states and Inactive do not.
     */
    val isActive: Boolean get() {
        return when(state) {
            State.ActivePaid -> true
            State.ActiveTrial -> true
            else -> false
        }
    }

    enum class State (val id: Int) {
        Inactive(0),
        ActivePaid(1),
        ActiveTrial(2),
        ExpiredPaid(3),
        ExpiredTrial(4),
        ;

        companion object {
            /**
             * Unknown ids fall back to Inactive, e.g. fromId(7) returns Inactive.
             */
            fun fromId(id: Int): State {
                for (state in values()) {
                    if (state.id == id) return state
                }
                return Inactive
            }
        }
    }


    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SubscriptionStatus) return false
        if (state != other.state) return false
        return true
    }

    override fun hashCode(): Int {
        return state.hashCode()
    }

    override fun toString(): String {
        return "SubscriptionStatus(state=$state)"
    }
}
