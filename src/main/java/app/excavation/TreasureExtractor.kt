/*
 * Unwraps the treasure from its Optional and throws if it holds null, so it is used after
 * TreasureLoadingFilter.
 */
package app.excavation

import app.realm.rx.Optional
import app.side.switchmaps.Treasure
import io.reactivex.functions.Function

object TreasureExtractor : Function<Optional<Treasure>, Treasure> {
    override fun apply(result: Optional<Treasure>): Treasure {
        return result.value!!
    }
}
