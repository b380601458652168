// Stand-in for AndroidX lifecycle-reactivestreams-ktx 2.2.0 (not on Maven Central): Publisher.toLiveData().
package androidx.lifecycle

import org.reactivestreams.Publisher

fun <T> Publisher<T>.toLiveData(): LiveData<T> = LiveDataReactiveStreams.fromPublisher(this)
