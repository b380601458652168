package app.common

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.toLiveData
import io.reactivex.BackpressureStrategy
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy

/**
 * Converts an [Observable] to a [LiveData]
 * This can be useful if you want the observed data to be consumed via LiveData.
 */
fun <T : Any?> Observable<T>.toLiveData(): LiveData<T> = toFlowable(BackpressureStrategy.LATEST).toLiveData()

/**
 * Observes the given [LiveData] and passes every value to [action].
 */
fun <T : Any?> LiveData<T>.observeLiveData(owner: LifecycleOwner, action: (T) -> Unit) {
    // Each call wraps action in a new Observer, so it cannot be removed later by passing action.
    observe(owner, Observer { action(it) })
}

/**
 * The subscription ends only when disposable is cleared or the Observable ends; it is not tied to
 * any lifecycle.
 */
fun <T : Any> Observable<T>.toLiveDataWithDisposable(disposable: CompositeDisposable): LiveData<T> = MutableLiveData<T>()
        .also {
            subscribeBy(onNext = { t ->
                it.postValue(t)
            }).addTo(disposable)
        }
