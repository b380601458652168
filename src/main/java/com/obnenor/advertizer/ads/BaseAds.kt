/*
 * Base for ad types that collects subscriptions through addDisposable, ignoring null, and disposes
 * all of them at once in release().
 */
package com.obnenor.advertizer.ads

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

abstract class BaseAds {
    private val compositeDisposable = CompositeDisposable()
    abstract fun init()
    abstract fun resetSession()

    protected fun addDisposable(disposable: Disposable?){
        disposable?.let {
            compositeDisposable.add(it)
        }
    }

    open fun release(){
        compositeDisposable.dispose()
    }
}
