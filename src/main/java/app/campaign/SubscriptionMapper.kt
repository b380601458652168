/*
 * Maps each subscription-library state one-to-one onto the SDK's SubscriptionState, and starts
 * GandalfController from the Application through Koin.
 */
package app.campaign

import android.app.Application
import com.obnenor.gandalf.model.config.SubscriptionState
import com.obnenor.subs.core.SubscriptionStatus
import org.koin.android.ext.android.get

/**
 * As an expression, this when must cover every State, so adding a State stops compilation until it
 * is mapped.
 */
fun SubscriptionStatus.State.toSubscriptionState(): SubscriptionState = when(this) {
    SubscriptionStatus.State.Inactive -> SubscriptionState.INACTIVE
    SubscriptionStatus.State.ActiveTrial -> SubscriptionState.ACTIVE_TRIAL
    SubscriptionStatus.State.ActivePaid -> SubscriptionState.ACTIVE_PAID
    SubscriptionStatus.State.ExpiredTrial -> SubscriptionState.EXPIRED_TRIAL
    SubscriptionStatus.State.ExpiredPaid -> SubscriptionState.EXPIRED_PAID
}

fun Application.startGandalfController() {
    get<GandalfController>().start()
}
