package app.debug

import android.app.Activity
import android.content.Context
import android.hardware.SensorManager
import app.billing.BillingKeys

class ShakeController : e.j.a.a.a_2 {
    private var onShake: (() -> Unit)? = null

    private val shakeDetector by lazy {
        e.j.a.a(this)
    }

    /**
     * Outside test mode, start and stop return at once and no callback is stored.
     */
    fun start(activity: Activity, onShake: () -> Unit) {
        if (BillingKeys.isTestMode().not()) return

        this.onShake = onShake

        val sensorManager = activity.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        shakeDetector.a(sensorManager)
    }

    fun stop() {
        if (BillingKeys.isTestMode().not()) return

        onShake = null

        shakeDetector.a()
    }

    /**
     * Does nothing until start stores a callback, and nothing again after stop clears it.
     */
    override fun a() {
        onShake?.invoke()
    }
}
