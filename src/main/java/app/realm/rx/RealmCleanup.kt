/*
 * Installs a RealmCloser as the emitter's disposable, so disposing the subscription removes change
 * listeners and closes the Realm; the two overloads cover a single object or a results list.
 */
package app.realm.rx

import io.reactivex.ObservableEmitter
import io.reactivex.disposables.Disposables
import io.realm.Realm
import io.realm.RealmModel
import io.realm.RealmResults

fun subscribeWithCleanup(
    emitter: ObservableEmitter<*>,
    realm: Realm,
    realmObject: RealmModel?,
) {
    emitter.setDisposable(Disposables.fromAction(RealmCloser(realm = realm, realmObject = realmObject)))
}

fun subscribeWithCleanup(
    emitter: ObservableEmitter<*>,
    realm: Realm,
    realmResults: RealmResults<*>?,
) {
    emitter.setDisposable(Disposables.fromAction(RealmCloser(realm = realm, realmResults = realmResults)))
}
