/*
 * Shorthands that move downstream Observable or Completable work onto RxJava's io scheduler or the
 * Android main thread. They change only where later operators and subscribers run, not where the
 * source is subscribed.
 */
package app.common

import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

fun <T : Any?> Observable<T>.observeOnIo(): Observable<T> {
    return observeOn(Schedulers.io())
}

fun <T : Any?> Observable<T>.observeOnMain(): Observable<T> {
    return observeOn(AndroidSchedulers.mainThread())
}

fun Completable.observeOnIo(): Completable {
    return observeOn(Schedulers.io())
}
