/*
 * Base for full-screen ads that holds at most one pending show request. requestShow cancels any
 * running flow and stores the new callback. Subclasses keep their running flow in flowDisposable,
 * and cancel() disposes it and reports the cause. init() passes onClick emissions to the stored
 * callback on the main thread. release() disposes the subscriptions and then completes onClick.
 */
package com.obnenor.advertizer.ads

import android.app.ActivityManager
import android.app.ActivityManager.RunningAppProcessInfo
import com.obnenor.advertizer.Advertizer
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.subjects.PublishSubject

abstract class FullScreenAds(private val requestShowObserver: Observer<Type>?): BaseAds() {

    abstract val adType: Type

    protected var flowDisposable: Disposable? = null
    private var request: RequestCallback? = null

    protected val onClick = PublishSubject.create<Long>()
    open fun disposeRequest() {
        request = null
    }

    /**
     * True only while a flow is set and not yet disposed.
     */
    fun hasRequest() = flowDisposable != null && flowDisposable?.isDisposed == false

    fun cancel(cancelCause: Advertizer.CancelCause? = null) {
        if (flowDisposable != null && flowDisposable?.isDisposed == false) {
            flowDisposable?.dispose()
            // onCanceled fires only when a live flow was disposed; with no cause given, MANUAL is
            // reported.
            request?.onCanceled(cancelCause?:Advertizer.CancelCause.MANUAL)
        }
        // Runs even when no flow was live, so the stored callback is always dropped.
        disposeRequest()
    }

    abstract val isOnScreen: Boolean

    override fun release() {
        super.release()
        onClick.onComplete()
    }

    enum class Type{
        INTERSTITIAL,
        REWARDED
    }

    override fun init() {
        addDisposable(
            onClick
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer {
                    request?.onClick()
                })
        )
    }



    protected fun notifyFullScreenShowRequest(){
        requestShowObserver?.onNext(adType)
    }

    protected fun isAppForeground():Boolean {
        val appProcessInfo = RunningAppProcessInfo()
        ActivityManager.getMyMemoryState(appProcessInfo)
        // The process counts as foreground at FOREGROUND or VISIBLE importance; any other level
        // returns false.
        return appProcessInfo.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                || appProcessInfo.importance == RunningAppProcessInfo.IMPORTANCE_VISIBLE
    }

    /**
     * All hooks default to doing nothing, so callers override only the events they need.
     */
    open class RequestCallback (val timeOutSec: Long? = null, val isPreCache:Boolean = false){

        open fun onAddToQueue() {
            //Nothing
        }
        open fun onReady(isPreloaded: Boolean, showAction: Runnable ?= null) {
            //Nothing
        }

        open fun onCanceled(cause: Advertizer.CancelCause) {
            //Nothing
        }

        open fun onError(error: Advertizer.Error) {
            //Nothing
        }

        open fun onClick() {
            //Nothing
        }

        open fun onStartShow() {
            //Nothing
        }

        open fun onCompleteShown() {
            //Nothing
        }

        open fun onClosed(completed: Boolean) {
            //Nothing
        }
    }
    open fun requestShow(request: RequestCallback?) {
        // Must come first: cancel() clears request, so setting it earlier would drop the new
        // callback.
        cancel(Advertizer.CancelCause.NEW_REQUEST)
        this.request = request
    }
}
