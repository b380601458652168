/*
 * Seeds the local Realm with the catalog on an IO thread. updateContent opens an instance, runs
 * seedDefaults in one transaction, logs success or the caught exception, and always closes the
 * instance.
 */
package app.content

import app.realm.model.StateRecord
import app.treasure.toRealmTreasure
import io.reactivex.Completable
import io.reactivex.schedulers.Schedulers
import io.realm.Realm
import timber.log.Timber

class ContentUpdater {

    fun updateContent() {
        // The subscription is not kept, so the work cannot be cancelled and the caller returns at
        // once.
        Completable.fromRunnable {
            val realm = Realm.getDefaultInstance()
            try {
                realm.executeTransaction(Realm.Transaction { transactionRealm -> seedDefaults(transactionRealm) })
                Timber.d("Content is updated")
            } catch (e: Exception) {
                Timber.e(e)
                Timber.d("Content updating is failed")
            } finally {
                realm.close()
            }
        }.subscribeOn(Schedulers.io()).subscribe()
    }

    fun seedDefaults(realm: Realm) {
        val result = realm.where(StateRecord::class.java)
        // Seeding only inserts when the StateRecord query counts zero rows, so once any row exists
        // later calls write nothing.
        if (result.count() == 0L) {
            val treasures = ContentCatalog.getCatalog()
                .map { treasure -> treasure.toRealmTreasure() }
            realm.insert(treasures)
        }
    }
}
