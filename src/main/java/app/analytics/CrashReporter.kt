/*
 * Starts Crashlytics and Answers through Fabric, and forwards tracker events to Answers as custom
 * events. Each Bundle entry becomes a string attribute.
 */
package app.analytics

import android.annotation.SuppressLint
import android.app.Application
import android.os.Bundle
import com.crashlytics.android.Crashlytics
import com.crashlytics.android.answers.Answers
import com.crashlytics.android.answers.CustomEvent
import io.fabric.sdk.android.Fabric

class CrashReporter(
    private val application: Application
) {

    @SuppressLint("CheckResult")
    fun initCrashlytics() {
        Fabric.with(application, Crashlytics(), Answers())
    }

    /**
     * Null bundle values are skipped and every other value is sent as its toString(). For example,
     * an Int of 3 becomes "3".
     */
    fun logEvent(name: String, data: Bundle?) {
        CustomEvent(name).apply {
            data?.let {
                for (key in it.keySet())
                    it.get(key)?.let { value -> putCustomAttribute(key, value.toString()) }
            }
        }.also { Answers.getInstance().logCustom(it) }
    }
}
