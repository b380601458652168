/*
 * Merges the SDK subscription status with a force-premium flag: when the flag is true it returns a
 * fresh ActivePaid status, otherwise the status unchanged.
 */
package com.obnenor.archeology.ads

import com.obnenor.subs.core.SubscriptionStatus
import io.reactivex.functions.BiFunction

class StatusCombiner : BiFunction<SubscriptionStatus, Boolean, SubscriptionStatus> {
    override fun apply(status: SubscriptionStatus, isForcePremium: Boolean): SubscriptionStatus {
        return if (isForcePremium) {
            SubscriptionStatus(SubscriptionStatus.State.ActivePaid)
        } else {
            status
        }
    }
}
