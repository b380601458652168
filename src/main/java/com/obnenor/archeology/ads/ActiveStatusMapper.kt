/*
 * Maps a SubscriptionStatus to its isActive flag for RxJava map operators, sharing one instance
 * through the companion.
 */
package com.obnenor.archeology.ads

import com.obnenor.subs.core.SubscriptionStatus
import io.reactivex.functions.Function

class ActiveStatusMapper : Function<SubscriptionStatus, Boolean> {

    override fun apply(t: SubscriptionStatus): Boolean {
        return t.isActive
    }

    companion object {
        val instance: ActiveStatusMapper =
            ActiveStatusMapper()
    }
}
