package com.obnenor.gandalf.model

import com.obnenor.gandalf.model.internal.BannerPosition
import com.obnenor.gandalf.model.internal.PromotedApplication
import com.google.gson.annotations.SerializedName

/**
 * Meta info for RC response
 */
internal class MetaInfo {
    /**
     * Promoted application
     */
    @SerializedName("promoted_application")
    var application: PromotedApplication? = null

    /**
     * Positioning of banner for slot
     */
    @SerializedName("banner_position")
    var bannerPosition: BannerPosition? = null

    /**
     * Creative attributes
     */
    @SerializedName("creative")
    var creative: CreativeModel? = null

    /**
     * Splashscreen settings for placement
     */
    @SerializedName("splashscreen")
    var splash: SplashscreenModel? = null
}
