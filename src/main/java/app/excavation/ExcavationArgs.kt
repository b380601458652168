/*
 * Carries the treasure id and a stone material ordinal from a Bundle, exposing the ordinal
 * unchanged as stoneMaterial.
 */
package app.excavation

import android.os.Bundle
import app.screen.GameContext

class ExcavationArgs(
    val treasureId: String,
    private val stoneMaterialOrdinal: Int
) : GameContext() {

    val stoneMaterial
        get() = stoneMaterialOrdinal

    companion object {
        fun fromBundle(bundle: Bundle): ExcavationArgs {
            // A missing treasureId becomes an empty string, and a missing stone material key gives
            // 0.
            return ExcavationArgs(
                bundle.getString("treasureId").orEmpty(),
                bundle.getInt("stone material")
            )
        }
    }
}
