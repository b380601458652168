// Stand-in for androidx.lifecycle:lifecycle-reactivestreams-ktx (not served by the registries here): the
// Publisher.toLiveData() extension the project calls. As in the library, the LiveData subscribes to the
// publisher while it has active observers, posts each value, and cancels the subscription when inactive.
package androidx.lifecycle

import android.os.Handler
import android.os.Looper
import org.reactivestreams.Publisher
import org.reactivestreams.Subscriber
import org.reactivestreams.Subscription
import java.util.concurrent.atomic.AtomicReference

fun <T> Publisher<T>.toLiveData(): LiveData<T> = PublisherLiveData(this)

private class PublisherLiveData<T>(private val publisher: Publisher<T>) : LiveData<T>() {

    private val subscriber = AtomicReference<LiveDataSubscriber?>()

    override fun onActive() {
        val s = LiveDataSubscriber()
        subscriber.set(s)
        publisher.subscribe(s)
    }

    override fun onInactive() {
        subscriber.getAndSet(null)?.cancel()
    }

    private inner class LiveDataSubscriber : AtomicReference<Subscription?>(), Subscriber<T> {
        override fun onSubscribe(s: Subscription) {
            if (compareAndSet(null, s)) s.request(Long.MAX_VALUE) else s.cancel()
        }

        override fun onNext(item: T) {
            postValue(item)
        }

        override fun onError(t: Throwable) {
            subscriber.compareAndSet(this, null)
            Handler(Looper.getMainLooper()).post { throw RuntimeException("LiveData does not handle errors. Errors from publishers should be handled upstream and propagated as state", t) }
        }

        override fun onComplete() {
            subscriber.compareAndSet(this, null)
        }

        fun cancel() {
            get()?.cancel()
        }
    }
}
