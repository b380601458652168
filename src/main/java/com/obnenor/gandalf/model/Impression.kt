package com.obnenor.gandalf.model

/**
 * Holder for statistics of impressions of campaign
 */
data class Impression(
    /**
     * Name of campaign
     */
    val campaignName: String?,
    /**
     * Number of impression of the campaign
     */
    val impressionNumber: Int,

    /**
     * Number of impression of the campaign during session
     */
    val sessionImpressionNumber: Int,

    /**
     * Number of current campaign impression per campaign type
     */
    val campaignTypeImpressionNumber: Int,

    /**
     * Number of current campaign impression per campaign type during user session
     */
    val campaignTypeSessionImpressionNumber: Int,

    /**
     * Name of event
     */
    val eventName: String?,
    /**
     * Number of event appearances
     */
    val eventNumber: Int,
    /**
     * Number of event appearances during session
     */
    val sessionEventNumber: Int
)
