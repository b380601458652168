// Stand-in for Fabric Crashlytics' com.crashlytics.android.Crashlytics (not served by the registries here):
// the members the project calls. With no crash server, log lines and non-fatal exceptions go to the device
// log (logcat), which is where Crashlytics also echoes them.
package com.crashlytics.android

import android.util.Log

class Crashlytics {
    companion object {
        private const val TAG = "Crashlytics"

        @JvmStatic
        fun log(priority: Int, tag: String?, msg: String?) {
            Log.println(priority, tag ?: TAG, msg ?: "")
        }

        @JvmStatic
        fun logException(throwable: Throwable?) {
            if (throwable != null) Log.e(TAG, "Non-fatal exception", throwable)
        }
    }
}
