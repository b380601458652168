/*
 * Maps a campaign's serialized subscription filter onto SubscriptionState and tests a user's state
 * against it.
 */
package com.obnenor.gandalf.model

import com.obnenor.gandalf.model.config.SubscriptionState
import com.google.gson.annotations.SerializedName

/**
 * Subscription states a campaign targets: one state, or all of them.
 */
enum class CampaignSubscriptionStatus(private val state: SubscriptionState?) {
    @SerializedName("all")
    ALL(null),
    @SerializedName("free")
    FREE(SubscriptionState.INACTIVE),
    @SerializedName("trial")
    TRIAL(SubscriptionState.ACTIVE_TRIAL),
    @SerializedName("paid")
    PAID(SubscriptionState.ACTIVE_PAID),
    @SerializedName("trial_cancelled")
    TRIAL_CANCELLED(SubscriptionState.EXPIRED_TRIAL),
    @SerializedName("paid_cancelled")
    PAID_CANCELLED(SubscriptionState.EXPIRED_PAID),
    /**
     * Has no serialized name and a null state, so it matches no state.
     */
    UNSUPPORTED(null);

    /**
     * ALL matches every state; any other value matches only its own. For example, TRIAL matches
     * ACTIVE_TRIAL alone.
     */
    fun isCorresponded(state: SubscriptionState): Boolean =
        this == ALL || this.state == state
}
