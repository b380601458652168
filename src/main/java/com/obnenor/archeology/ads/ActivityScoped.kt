/*
 * Ties an object to the lifecycle of one activity. attach stores the activity and registers this
 * object as an observer, and the destroy event removes the observer and drops the reference, so
 * the activity is not held after it is destroyed.
 */
package com.obnenor.archeology.ads

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent

abstract class ActivityScoped : LifecycleObserver {

    private var activity: AppCompatActivity? = null

    protected fun getActivity(): AppCompatActivity? {
        return activity
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    protected open fun onDestroy() {
        activity?.lifecycle?.removeObserver(this)
        activity = null
    }

    open fun attach(activity: AppCompatActivity) {
        this.activity = activity
        activity.lifecycle.addObserver(this)
    }
}
