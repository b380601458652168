/*
 * Wraps Realm reads as Observables and writes as Completables, each bound to fixed schedulers,
 * with results always delivered on the io pool.
 */
package app.realm.rx

import android.os.HandlerThread
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Scheduler
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import io.realm.Realm
import io.realm.RealmModel
import io.realm.RealmResults

class RealmRepository {

    /**
     * Reads run on a dedicated Looper thread because Realm change listeners need one;
     * unsubscribing there too makes RealmCloser close each Realm on the thread that opened it, as
     * Realm instances are thread-confined.
     */
    private val readScheduler: Scheduler = AndroidSchedulers.from(
        HandlerThread("ReadRealm").apply {
            start()
        }.looper
    )

    /**
     * Writes need no Looper, since RealmTransactionCompletable finishes and closes its Realm
     * within one subscribe call.
     */
    private val writeScheduler = Schedulers.io()

    private val observeScheduler = Schedulers.io()

    fun <Data : RealmModel> queryList(
        query: Realm.() -> RealmResults<Data>,
    ): Observable<List<Data>> = Observable.create(ListQueryObservable(query)).applySchedulers()

    fun <Data : RealmModel> queryOptional(
        query: Realm.() -> Data?,
    ): Observable<Optional<Data?>> = Observable.create(ObjectQueryObservable(query)).applySchedulers()

    fun execute(
        action: Realm.() -> Unit,
    ): Completable = Completable.create(RealmTransactionCompletable(action = action)).applySchedulers()

    private fun <T> Observable<T>.applySchedulers(): Observable<T> =
        this.subscribeOn(readScheduler).unsubscribeOn(readScheduler).observeOn(observeScheduler)

    private fun Completable.applySchedulers(): Completable =
        this.subscribeOn(writeScheduler).unsubscribeOn(writeScheduler).observeOn(observeScheduler)
}
