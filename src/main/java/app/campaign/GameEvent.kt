/*
 * Names game events by the string stored in eventName. Several constants share one string, such as
 * BrokenJackhammerRewarded and BrokenHammerRewarded, so eventName alone cannot tell them apart;
 * use the constant itself to keep them distinct.
 */
package app.campaign

enum class GameEvent(val eventName: String, isFinite: Boolean = false) {
    ConsentComplete("consentComplete"),
    RemoteNotificationSubscription("remoteNotificationSubscription"),
    SessionStart("sessionStart"),
    SharingClosed("sharingClosed"),
    SharingVideoPlayed("sharingVideoPlayed"),
    TreasureOpened("treasureOpened"),
    TreasurePopupClosed("treasurePopupClosed"),
    UnfinishedTreasureClosed("unfinishedTreasureClosed"),
    /**
     * From here on each constant passes isFinite = true; the constants above take the default
     * false.
     */
    Banner("bannerDefault", isFinite = true),
    BrokenJackhammerRewarded("brokenToolRewarded", isFinite = true),
    BrokenHammerRewarded("brokenToolRewarded", isFinite = true),
    BrokenJackhammerSubscription("brokenToolSubscription", isFinite = true),
    BrokenHammerSubscription("brokenToolSubscription", isFinite = true),
    PremiumStoneTap("premiumStoneTap", isFinite = true),
    UnavailableJackhammerTap("unavailableToolTap", isFinite = true),
    UnavailableHammerTap("unavailableToolTap", isFinite = true)
}
