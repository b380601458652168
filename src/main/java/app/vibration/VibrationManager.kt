/*
 * Gives callers named haptic actions and forwards each one to a strategy chosen once by API level:
 * effect-based on Android O and later, duration-based before it. The system vibrator and the
 * strategy are both looked up lazily on first vibration.
 */
package app.vibration

import android.content.Context
import android.os.Build
import android.os.Vibrator

@Suppress("DEPRECATION")
class VibrationManager(
    private val context: Context
) {
    enum class HapticType {
        LiteHit,
        HardHit,
        Tap
    }

    private val vibrator: Vibrator by lazy { context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator }
    private val strategy: VibratorStrategy by lazy {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            EffectVibrator()
        } else {
            LegacyVibrator()
        }
    }

    fun liteHit() = vibrate(HapticType.LiteHit)

    fun hardHit() = vibrate(HapticType.HardHit)

    fun tap() = vibrate(HapticType.Tap)

    fun vibrate(type: HapticType) = strategy.vibrate(vibrator, type)
}
