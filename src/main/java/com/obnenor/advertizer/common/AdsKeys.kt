package com.obnenor.advertizer.common

/**
 * The ad unit ids and mediation keys the app hands to [com.obnenor.advertizer.Advertizer] when it
 * builds it.
 */
class AdsKeys {
    var bannerAdUnitId: String = ""
    var interstitialAdUnitId: String = ""
    var rewardedAdUnitId: String = ""
    var oguryAssetKey: String = ""
    var fyberAppKey: String = ""
}
