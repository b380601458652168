/*
 * Bridges a Realm results query to an RxJava stream: each subscription opens its own Realm, emits
 * a detached copy of the current results, then emits a new copy on every Realm change until
 * disposal closes the Realm.
 */
package app.realm.rx

import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.realm.Realm
import io.realm.RealmChangeListener
import io.realm.RealmModel
import io.realm.RealmResults

class ListQueryObservable<Data : RealmModel>(
    private val query: (Realm) -> RealmResults<Data>,
) : ObservableOnSubscribe<List<Data>> {

    override fun subscribe(emitter: ObservableEmitter<List<Data>>) {
        val realm = Realm.getDefaultInstance()

        try {
            val realmResults = query(realm)

            subscribeWithCleanup(emitter, realm, realmResults)
            // Emits at once if the results are already loaded, rather than waiting for the first
            // change.
            emitter.emitIfLoadedFrom(realm = realm, realmResults = realmResults)

            realmResults.addChangeListener(RealmChangeListener<RealmResults<Data>> { loadedResults ->
                emitter.emitIfLoadedFrom(realm = realm, realmResults = loadedResults)
            })
        } catch (exception: Throwable) {
            // Closes the Realm opened above before the error goes out.
            if (!realm.isClosed) {
                realm.close()
            }
            emitter.onError(exception)
        }
    }

    private fun ObservableEmitter<List<Data>>.emitIfLoadedFrom(
        realm: Realm,
        realmResults: RealmResults<Data>,
    ) {
        // Skips invalid or still-loading results and disposed emitters; copyFromRealm hands out
        // unmanaged lists usable off this thread.
        if (!realmResults.isValid || !realmResults.isLoaded || isDisposed) return
        onNext(realm.copyFromRealm(realmResults))
    }
}
