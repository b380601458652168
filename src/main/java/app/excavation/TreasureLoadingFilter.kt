/*
 * Passes only non-empty Optionals, so TreasureExtractor always receives a present treasure.
 */
package app.excavation

import app.realm.rx.Optional
import app.side.switchmaps.Treasure
import io.reactivex.functions.Predicate

object TreasureLoadingFilter : Predicate<Optional<Treasure>> {
    override fun test(result: Optional<Treasure>): Boolean {
        return !result.isEmpty
    }
}
