/*
 * Common contract that lets the manager switch between effect-based and duration-based vibration.
 */
package app.vibration

import android.os.Vibrator
import app.vibration.VibrationManager.HapticType

interface VibratorStrategy {
    fun vibrate(vibrator: Vibrator, type: HapticType)
}
