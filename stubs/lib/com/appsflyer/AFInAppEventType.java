// Stand-in for the AppsFlyer Android SDK 4.x: see AppsFlyerLib.java. The event names the code uses.
package com.appsflyer;

public interface AFInAppEventType {
    String PURCHASE = "af_purchase";
    String START_TRIAL = "af_start_trial";
    String SUBSCRIBE = "af_subscribe";
    String COMPLETE_REGISTRATION = "af_complete_registration";
}
