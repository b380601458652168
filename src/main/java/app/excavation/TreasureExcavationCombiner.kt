/*
 * Pairs a loaded treasure with its excavation, turning an empty Optional into a null second value
 * for the excavation LiveData.
 */
package app.excavation

import app.realm.rx.Optional
import app.side.switchmaps.Excavation
import app.side.switchmaps.Treasure
import io.reactivex.functions.BiFunction

class TreasureExcavationCombiner : BiFunction<Treasure, Optional<Excavation>, Pair<Treasure, Excavation?>> {
    override fun apply(treasure: Treasure, excavation: Optional<Excavation>): Pair<Treasure, Excavation?> {
        return treasure to excavation.value
    }
}
