/*
 * Gives onActivitySaveInstanceState an empty default body, so implementers can skip it.
 */
package app.lifecycle

import android.app.Activity
import android.app.Application
import android.os.Bundle

interface ActivityCallbacks : Application.ActivityLifecycleCallbacks {
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
}
