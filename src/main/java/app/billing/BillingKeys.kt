package app.billing

/**
 * The build's flags. Test mode (debug logs, lifecycle and FPS logging) is off in a release build.
 */
object BillingKeys {
    fun isTestMode(): Boolean = false

    /** The MoPub ad units of this build. */
    fun getActiveKeys(): AdUnits = ReleaseAdUnits

    interface AdUnits {
        fun phoneBannerId(): String
        fun tabletBannerId(): String
        fun interstitialId(): String
        fun rewardedId(): String
    }

    private object ReleaseAdUnits : AdUnits {
        override fun phoneBannerId() = "YOUR_PHONE_BANNER_AD_UNIT_ID"
        override fun tabletBannerId() = "YOUR_TABLET_BANNER_AD_UNIT_ID"
        override fun interstitialId() = "YOUR_INTERSTITIAL_AD_UNIT_ID"
        override fun rewardedId() = "YOUR_REWARDED_AD_UNIT_ID"
    }
}
