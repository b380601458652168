package com.studio.common.event

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import java.util.concurrent.atomic.AtomicBoolean

/**
 * One-shot events from the render thread to the UI: a value is posted to the main thread and
 * handed to an observer once, so a dialog or page opened by it does not open again when the
 * observer comes back.
 */
open class EventSource<T> : LiveData<T>() {
    private val pending = AtomicBoolean(false)

    override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
        super.observe(owner, Observer<T> {
            if (pending.compareAndSet(true, false)) {
                observer.onChanged(it)
            }
        })
    }

    /** Posts [value]; safe from any thread. */
    fun post(value: T) {
        pending.set(true)
        postValue(value)
    }

    fun emit(value: T) = post(value)
}

/** Posts a Unit event. */
fun EventSource<Unit>.play() = post(Unit)
