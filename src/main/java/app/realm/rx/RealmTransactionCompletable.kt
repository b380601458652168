/*
 * Runs one action against a fresh default Realm, inside a transaction unless isTransaction is
 * false, and signals completion or the thrown error.
 */
package app.realm.rx

import io.reactivex.CompletableEmitter
import io.reactivex.CompletableOnSubscribe
import io.realm.Realm

class RealmTransactionCompletable(
    private val action: (Realm) -> Unit,
    private val isTransaction: Boolean = true,
) : CompletableOnSubscribe {

    override fun subscribe(emitter: CompletableEmitter) {
        val realm = Realm.getDefaultInstance()

        try {
            if (isTransaction) {
                realm.executeTransaction { transactionRealm ->
                    action(transactionRealm)
                }
            } else {
                action(realm)
            }

            emitter.onComplete()
        } catch (exception: Throwable) {
            emitter.onError(exception)
        } finally {
            // The finally block closes the Realm on success and failure alike, after the emitter
            // has been signalled.
            if (!realm.isClosed) {
                realm.close()
            }
        }
    }
}
