// Stand-in for Crashlytics 2.x (com.crashlytics.sdk.android:crashlytics, not on Maven Central; the service is
// discontinued): log lines go to logcat and, once Fabric.with started this kit, to an in-memory crash log
// (received) with the non-fatal exceptions, where tests can see them. Nothing leaves the device.
package com.crashlytics.android;

import android.util.Log;
import io.fabric.sdk.android.Fabric;
import io.fabric.sdk.android.Kit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Crashlytics extends Kit<Void> {
    /** Stand-in only: the crash log, as "priority/tag: message" lines and "exception ..." entries. */
    public static final List<String> received = Collections.synchronizedList(new ArrayList<String>());

    public static Crashlytics getInstance() {
        return Fabric.getKit(Crashlytics.class);
    }

    public static void log(String msg) {
        if (check()) received.add(msg);
    }

    public static void log(int priority, String tag, String msg) {
        Log.println(priority, tag == null ? "CrashlyticsCore" : tag, msg == null ? "" : msg);
        if (check()) received.add(priority + "/" + tag + ": " + msg);
    }

    public static void logException(Throwable throwable) {
        if (check() && throwable != null) received.add("exception " + throwable);
    }

    private static boolean check() {
        if (getInstance() != null) return true;
        Log.e("CrashlyticsCore", "Crashlytics must be initialized by calling Fabric.with(Context) prior to calling Crashlytics");
        return false;
    }

    @Override
    public String getIdentifier() {
        return "com.crashlytics.sdk.android:crashlytics";
    }

    @Override
    public String getVersion() {
        return "2.10.1";
    }
}
