/*
 * Turns a single-object Realm query into a stream of Optional values: a missing object yields one
 * empty Optional and then completion, while a found object is emitted as a detached copy and again
 * on each change until disposal.
 */
package app.realm.rx

import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.realm.Realm
import io.realm.RealmModel
import io.realm.RealmObjectChangeListener
import io.realm.kotlin.addChangeListener
import io.realm.kotlin.isLoaded
import io.realm.kotlin.isValid

class ObjectQueryObservable<Data : RealmModel>(
    private val query: (Realm) -> Data?,
) : ObservableOnSubscribe<Optional<Data?>> {

    override fun subscribe(emitter: ObservableEmitter<Optional<Data?>>) {
        val realm = Realm.getDefaultInstance()

        try {
            val realmObject = query(realm)

            // With no object there is nothing to listen to, so the Realm closes at once; the null
            // path of emitObjectFrom never touches it.
            if (realmObject == null) {
                realm.close()
                emitter.emitObjectFrom(realm = realm, realmObject = null)
                emitter.onComplete()
                return
            }

            subscribeWithCleanup(emitter, realm, realmObject)
            emitter.emitObjectFrom(realm = realm, realmObject = realmObject)

            realmObject.addChangeListener(RealmObjectChangeListener<Data> { loadedObject, _ ->
                emitter.emitObjectFrom(realm = realm, realmObject = loadedObject)
            })
        } catch (exception: Throwable) {
            if (!realm.isClosed) realm.close()
            emitter.onError(exception)
        }
    }

    private fun ObservableEmitter<Optional<Data?>>.emitObjectFrom(
        realm: Realm,
        realmObject: Data?,
    ) {
        if (isDisposed) {
            return
        }
        if (realmObject == null) {
            onNext(Optional.empty())
            return
        }
        // A deleted object turns invalid, so a change notification after deletion emits nothing
        // rather than an empty Optional.
        if (realmObject.isValid() && realmObject.isLoaded()) {
            onNext(Optional.of(realm.copyFromRealm(realmObject)))
        }
    }
}
