/*
 * Plays each haptic type as a one-shot VibrationEffect on Android O and later, building each
 * effect once and reusing it.
 */
package app.vibration

import android.annotation.TargetApi
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import app.vibration.VibrationManager.HapticType

@TargetApi(Build.VERSION_CODES.O)
class EffectVibrator : VibratorStrategy {
    // Effects are created on first use and cached per type
    private val effects = arrayOfNulls<VibrationEffect>(HapticType.values().size)

    private fun effectFor(type: HapticType): VibrationEffect {
        // Indexed by enum ordinal, so the array size must match the enum; an empty slot is filled
        // on first request.
        return effects[type.ordinal] ?: run {
            val new = createEffect(type)
            effects[type.ordinal] = new
            return new
        }
    }

    override fun vibrate(vibrator: Vibrator, type: HapticType) {
        // Any exception from the system vibrator is logged with Timber instead of reaching the
        // caller.
        try {
            vibrator.vibrate(effectFor(type))
        } catch (e: Exception) {
            timber.log.Timber.e(e)
        }
    }

    private fun createEffect(type: HapticType): VibrationEffect {
        return when (type) {
            // LiteHit and Tap build the same 1 ms effect at default amplitude.
            HapticType.LiteHit -> VibrationEffect.createOneShot(1, VibrationEffect.DEFAULT_AMPLITUDE)
            HapticType.HardHit -> VibrationEffect.createOneShot(2, VibrationEffect.DEFAULT_AMPLITUDE)
            HapticType.Tap -> VibrationEffect.createOneShot(1, VibrationEffect.DEFAULT_AMPLITUDE)
        }
    }
}
