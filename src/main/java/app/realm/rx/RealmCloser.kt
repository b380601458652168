/*
 * Disposal action that detaches all change listeners from the watched object or results, then
 * closes the Realm.
 */
package app.realm.rx

import io.reactivex.functions.Action
import io.realm.Realm
import io.realm.RealmModel
import io.realm.RealmResults
import io.realm.kotlin.isValid
import io.realm.kotlin.removeAllChangeListeners

class RealmCloser(
    private val realm: Realm,
    private val realmObject: RealmModel? = null,
    private val realmResults: RealmResults<*>? = null,
) : Action {

    override fun run() {
        // Listeners are removed only from still-valid objects or results, and before the Realm is
        // closed.
        if (realmObject != null && realmObject.isValid()) {
            realmObject.removeAllChangeListeners()
        }
        if (realmResults != null && realmResults.isValid) {
            realmResults.removeAllChangeListeners()
        }
        if (!realm.isClosed) {
            realm.close()
        }
    }
}
