// Stand-in for the AppsFlyer Android SDK 4.x (com.appsflyer:af-android-sdk; the real one reports to AppsFlyer's
// servers, which can't be had here): tracking starts after init and startTracking; tracked events are kept in
// memory (received), where tests can see them. No attribution answer comes, since no server gives one.
package com.appsflyer;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppsFlyerLib {
    /** Stand-in only: each call that would reach the server, as "event name {values}" or "uninstallToken t". */
    public static final List<String> received = Collections.synchronizedList(new ArrayList<String>());
    private static final AppsFlyerLib instance = new AppsFlyerLib();

    private String devKey;
    private AppsFlyerConversionListener conversionListener;
    private String customerUserId;
    private boolean debugLog;
    private boolean tracking;

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    public AppsFlyerLib init(String key, AppsFlyerConversionListener conversionDataListener, Context context) {
        devKey = key;
        conversionListener = conversionDataListener;
        return this;
    }

    public void setDebugLog(boolean shouldEnable) {
        debugLog = shouldEnable;
    }

    public void setCustomerUserId(String id) {
        customerUserId = id;
    }

    public String getCustomerUserId() {
        return customerUserId;
    }

    public void startTracking(Application application) {
        if (devKey == null || devKey.isEmpty()) return;
        tracking = true;
    }

    public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        if (!tracking) return;
        received.add("event " + eventName + " " + (eventValues == null ? "{}" : new HashMap<>(eventValues)));
    }

    public void updateServerUninstallToken(Context context, String refreshedToken) {
        received.add("uninstallToken " + refreshedToken);
    }

    /** The install's AppsFlyer id, made once and kept in the app's preferences, as the real one. */
    public String getAppsFlyerUID(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("appsflyer-data", Context.MODE_PRIVATE);
        String uid = prefs.getString("AF_INSTALLATION", null);
        if (uid == null) {
            uid = System.currentTimeMillis() + "-" + Math.abs(new SecureRandom().nextLong());
            prefs.edit().putString("AF_INSTALLATION", uid).apply();
        }
        return uid;
    }
}
