/*
 * Runs a shake detector only in test mode and passes each detected shake to a callback. start
 * stores the callback and starts the detector with the activity's sensor manager, and stop clears
 * it again. Outside test mode both return at once and the lazy detector is never built.
 */
package app.debug

import android.app.Activity
import android.content.Context
import android.hardware.SensorManager
import app.billing.BillingKeys
import com.squareup.seismic.ShakeDetector

class ShakeController : ShakeDetector.Listener {
    private var onShake: (() -> Unit)? = null

    private val shakeDetector by lazy {
        ShakeDetector(this)
    }

    fun start(activity: Activity, onShake: () -> Unit) {
        if (BillingKeys.isTestMode().not()) return

        this.onShake = onShake

        val sensorManager = activity.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        shakeDetector.start(sensorManager)
    }

    fun stop() {
        if (BillingKeys.isTestMode().not()) return

        onShake = null

        shakeDetector.stop()
    }

    override fun hearShake() {
        onShake?.invoke()
    }
}
