package com.obnenor.gandalf.model

/**
 * Holder for common campaign fields
 */
data class CampaignInfo(
    /**
     * Name
     */
    val name: String,
    /**
     * Subscription status
     */
    val subscriptionStatus: CampaignSubscriptionStatus,
    /**
     * Events filter
     */
    val events: List<Event>,
    /**
     * Placements filter
     */
    val placements: List<String>,
    /**
     * Impressions limit
     */
    val impressionLimit: ImpressionLimit
)
