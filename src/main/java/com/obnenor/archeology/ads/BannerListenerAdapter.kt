package com.obnenor.archeology.ads

import com.mopub.mobileads.MoPubErrorCode
import com.mopub.mobileads.MoPubView

/**
 * A banner listener that does nothing; subclasses override the callbacks they need.
 */
open class BannerListenerAdapter : MoPubView.BannerAdListener {
    override fun onBannerLoaded(banner: MoPubView?) {}

    override fun onBannerFailed(banner: MoPubView?, errorCode: MoPubErrorCode?) {}

    override fun onBannerClicked(banner: MoPubView?) {}

    override fun onBannerExpanded(banner: MoPubView?) {}

    override fun onBannerCollapsed(banner: MoPubView?) {}
}
