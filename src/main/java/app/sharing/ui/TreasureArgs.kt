/*
 * Screen arguments for sharing a treasure group; fromBundle uses an empty id and 0 when keys are
 * missing.
 */
package app.sharing.ui

import android.os.Bundle
import app.screen.GameContext

class TreasureArgs(
	val treasureGroupId: String,
	val stoneMaterialOrdinal: Int
) : GameContext() {
	companion object {
		fun fromBundle(bundle: Bundle): TreasureArgs {
			val id = bundle.getString("treasureGroupId") ?: ""
            val stoneMaterialOrdinal: Int = bundle.getInt("stone material")
            return TreasureArgs(id,stoneMaterialOrdinal)
		}
	}
}
