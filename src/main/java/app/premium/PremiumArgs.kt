/*
 * Builds screen arguments from an optional Bundle; a null bundle falls back to source "Unknown"
 * and the TwoOptions layout.
 */
package app.premium

import android.os.Bundle
import app.screen.GameContext

class PremiumArgs(val source: String, val screenType: PremiumLayout) : GameContext() {

    companion object {
        fun fromBundle(bundle: Bundle?): PremiumArgs {
            val source = bundle?.getString("premium source") ?: "Unknown"
            // The int is read as a PremiumLayout ordinal; a bundle without the key yields 0
            // (WeeklyNoTrial), and out-of-range values fall back to TwoOptions.
            val i = bundle?.getInt("premiumscreentype") ?: -1
            val layout = PremiumLayout.values().getOrNull(i) ?: PremiumLayout.TwoOptions
            return PremiumArgs(source, layout)
        }
    }

}
