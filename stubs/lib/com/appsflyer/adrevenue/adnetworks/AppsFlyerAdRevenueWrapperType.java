// Stand-in for the AppsFlyer ad-revenue connector: see ../AppsFlyerAdRevenue.java.
package com.appsflyer.adrevenue.adnetworks;

public enum AppsFlyerAdRevenueWrapperType {
    GOOGLE_ADMOB,
    MOPUB,
    APPLOVIN,
    IRONSOURCE,
    UNITY_ADS,
    FACEBOOK_AUDIENCE_NETWORK
}
