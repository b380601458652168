// Stand-in for the Facebook Android SDK 5.x core (com.facebook.android:facebook-core; the real one sends app
// events to Facebook's servers, which can't be had here): the settings the code sets. See
// appevents/AppEventsLogger.java for the events.
package com.facebook;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

public final class FacebookSdk {
    private static final Set<LoggingBehavior> loggingBehaviors =
            Collections.synchronizedSet(EnumSet.of(LoggingBehavior.DEVELOPER_ERRORS));
    private static volatile boolean isDebugEnabled;
    private static volatile boolean autoLogAppEventsEnabled;
    private static volatile boolean advertiserIDCollectionEnabled;

    private FacebookSdk() {
    }

    public static void setIsDebugEnabled(boolean enabled) {
        isDebugEnabled = enabled;
    }

    public static boolean isDebugEnabled() {
        return isDebugEnabled;
    }

    public static void addLoggingBehavior(LoggingBehavior behavior) {
        loggingBehaviors.add(behavior);
    }

    public static boolean isLoggingBehaviorEnabled(LoggingBehavior behavior) {
        return isDebugEnabled && loggingBehaviors.contains(behavior);
    }

    public static void setAutoLogAppEventsEnabled(boolean flag) {
        autoLogAppEventsEnabled = flag;
    }

    public static boolean getAutoLogAppEventsEnabled() {
        return autoLogAppEventsEnabled;
    }

    public static void setAdvertiserIDCollectionEnabled(boolean flag) {
        advertiserIDCollectionEnabled = flag;
    }

    public static boolean getAdvertiserIDCollectionEnabled() {
        return advertiserIDCollectionEnabled;
    }
}
