/*
 * Controls one MoPub banner view. A view passed to setBannerView is bound only when the
 * initialized subject emits, on the main thread: it gets the configured ad unit id and this object
 * as its listener, starts hidden, and onViewAssigned turns true. show() waits on onViewAssigned
 * before it sizes the view, makes it visible and loads an ad; hide() collapses the view and makes
 * it invisible. Each MoPub callback is logged and passed on to the optional app listener.
 * release() hides and destroys the view, drops the listener and disposes all subscriptions.
 */
package com.obnenor.advertizer.ads

import android.view.View
import android.view.ViewGroup
import com.digger.pixel3d.game.R
import com.obnenor.advertizer.common.Configurator
import com.mopub.mobileads.MoPubErrorCode
import com.mopub.mobileads.MoPubView
import com.mopub.mobileads.MoPubView.BannerAdListener
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.subjects.BehaviorSubject
import timber.log.Timber

class Banner(

    private val config: Configurator.Banner,
    private val initialized: BehaviorSubject<Long>
) : BaseAds(), BannerAdListener {

    private var moPubView: MoPubView? = null
    /**
     * False while a view is being swapped in and true once the new one is set up; show() reacts to
     * each value.
     */
    private val onViewAssigned = BehaviorSubject.create<Boolean>()
    private var appAddListener: BannerAdListener? = null
    /**
     * Only the latest show() subscription is kept here so the next show() can dispose it.
     */
    private var showSubscription: Disposable? = null

    fun hide() {
        moPubView?.also { view ->
            Timber.d("hide")
            // A height of 0 also frees the space the banner takes in its layout; reassigning
            // layoutParams makes the view apply the change.
            view.layoutParams.apply {
                height = 0
            }.also {
                view.layoutParams = it
            }
            view.visibility = View.INVISIBLE
        }
    }


    override fun onBannerClicked(banner: MoPubView?) {
        Timber.d("onBannerClicked")
        appAddListener?.onBannerClicked(banner)
    }

    override fun onBannerCollapsed(banner: MoPubView?) {
        Timber.d("onBannerCollapsed")
        appAddListener?.onBannerCollapsed(banner)
    }

    override fun onBannerExpanded(banner: MoPubView?) {
        Timber.d("onBannerExpanded")
        appAddListener?.onBannerExpanded(banner)
    }

    override fun onBannerFailed(banner: MoPubView?, errorCode: MoPubErrorCode?) {
        Timber.d("onBannerFailed ${errorCode?.name}")
        appAddListener?.onBannerFailed(banner, errorCode)
    }

    override fun onBannerLoaded(banner: MoPubView?) {
        Timber.d("onBannerLoaded")
        appAddListener?.onBannerLoaded(banner)
    }

    override fun init() {
        //Nothing
    }

    override fun resetSession() {
        //Nothing
    }

    override fun release() {
        Timber.d("releaseSDK")
        hide()
        moPubView?.destroy()
        releaseAppAddListener()
        super.release()
    }

    fun setAppAddListener(appAddListener: BannerAdListener?) {
        this.appAddListener = appAddListener
    }

    fun releaseAppAddListener() {
        appAddListener = null
    }

    fun setBannerView(moPubView: MoPubView?) {
        // The body runs on each value that initialized emits, and at once if the subject already
        // holds one.
        addDisposable(
            initialized
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer {
                    Timber.d("setBannerView")
                    // The old view is destroyed and false is pushed before the swap, so an active
                    // show() subscription hides the banner instead of showing a half-set-up view.
                    this.moPubView?.destroy()
                    this.onViewAssigned.onNext(false)
                    this.moPubView = moPubView
                    this.moPubView?.also { view ->
                        view.setAdUnitId(config.adUnitId)
                        view.setBannerAdListener(this)
                    }
                    // A newly bound view stays collapsed until show() sizes it; pushing true then
                    // lets a pending show() go ahead.
                    hide()
                    onViewAssigned.onNext(true)
                })
        )
    }

    /**
     * onViewAssigned replays its latest value. A show() made before any view is assigned waits
     * until true arrives. A new show() replaces the subscription of the one before.
     */
    fun show() {
        // When isAllow is false the banner is hidden and no subscription is made.
        if (config.isAllow.get()) {
            showSubscription?.dispose()
            showSubscription =
                onViewAssigned
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(Consumer { isAssigned: Boolean ->
                        if (isAssigned) {
                            moPubView?.also { view ->
                                Timber.d("show")
                                view.layoutParams.apply {
                                    // Height comes from the banner_height dimension and width
                                    // fills the parent, so the slot takes its full size before
                                    // loading.
                                    height = view.resources.getDimensionPixelSize(R.dimen.banner_height)
                                    width = ViewGroup.LayoutParams.MATCH_PARENT
                                }.also {
                                    view.layoutParams = it
                                }
                                view.visibility = View.VISIBLE
                                // The isTablet resource picks the ad size, HEIGHT_90 on tablets
                                // and HEIGHT_50 otherwise.
                                view.loadAd(
                                    if (view.resources.getBoolean(R.bool.isTablet)) {
                                        MoPubView.MoPubAdSize.HEIGHT_90
                                    } else {
                                        MoPubView.MoPubAdSize.HEIGHT_50
                                    }
                                )
                                Timber.d("loadAd ${view.adSize.name}")
                            }
                        } else {
                            hide()
                        }
                    })
            // It is also added to the shared composite, so release() disposes it even if show() is
            // never called again.
            addDisposable(showSubscription)
        } else {
            hide()
        }
    }

}
