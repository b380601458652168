/*
 * Vibrates for a fixed number of milliseconds per haptic type through the older duration-based
 * call, chosen below Android O.
 */
package app.vibration

import android.os.Vibrator
import app.vibration.VibrationManager.HapticType

class LegacyVibrator : VibratorStrategy {
    override fun vibrate(vibrator: Vibrator, type: HapticType) {
        val duration = when (type) {
            HapticType.LiteHit -> 20L
            HapticType.HardHit -> 25L
            HapticType.Tap -> 20L
        }
        vibrator.vibrate(duration)
    }
}
