/*
 * Shows a splash image over the attached activity while keyed requests are open, and hides it once
 * all keys are released and a minimum display time has been respected. attachActivity must run
 * first to find the splash view, because every other entry point returns early without it.
 * onSplashProgress adds a key, cancels any pending hide, dismisses open dialogs and shows the
 * image. scheduleHide removes a key and, once the gate is empty, posts a delayed hide on the main
 * thread. setVisibilityAsync routes scheduleHide through runOnMainThread, and detach drops both
 * references and cancels pending hides.
 */
package com.obnenor.archeology.app

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import app.common.runOnMainThread
import app.util.IntSet
import com.digger.pixel3d.game.R
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import java.util.concurrent.TimeUnit

class SplashController {

    private var activity: AppCompatActivity? = null
    private var splashView: ImageView? = null

    private var shownAtMillis = 0L
    /**
     * Holds the keys of callers still waiting; the splash is only hidden once every added key has
     * been removed.
     */
    private val visibilityGate: IntSet = IntSet()
    private val disposables = CompositeDisposable()
    private var minDisplayMillis = 1000L

    private fun hasSplashView(): Boolean = splashView != null

    private fun dismissDialogs() {
        val currentActivity = activity ?: return
        try {
            currentActivity.supportFragmentManager.let { fm ->
                fm.fragments.forEach { fragment ->
                    if (fragment is DialogFragment) {
                        // Dismissing while allowing state loss lets this run even after the
                        // activity has saved its state; other failures are swallowed by the catch
                        // below.
                        fragment.dismissAllowingStateLoss()
                    }
                }
            }
        } catch (e: Exception) {
        }
    }

    private fun applyVisibility(value: Int) {
        if (!hasSplashView()) return

        // Acts only on a real change, so repeated VISIBLE calls keep the original shownAtMillis
        // and do not reload the image.
        if (splashView?.let { value == it.visibility } != true) {
            splashView?.visibility = value
            when (value) {
                View.VISIBLE -> {
                    shownAtMillis = System.currentTimeMillis()
                    splashView?.setImageResource(R.drawable.splash)
                }
                else -> {
                    // Dropping the drawable means a hidden splash holds no image; it is set again
                    // on the next VISIBLE.
                    splashView?.setImageDrawable(null)
                }
            }
        }
    }

    fun scheduleHide(value: Int) {
        if (!hasSplashView()) return

        visibilityGate.remove(value)
        if (visibilityGate.isNotEmpty) return

        // If the image was shown 300 ms ago, shownTime is 300 and the hide waits a full
        // minDisplayMillis (1000 ms), not the remaining 700.
        val shownTime = System.currentTimeMillis() - shownAtMillis
        val additionalDelay = when {
            shownTime >= minDisplayMillis -> {
                0L
            }
            else -> {
                minDisplayMillis
            }
        }

        Observable.just(0)
            .delay(additionalDelay, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .let {
                // The hide runs on the main thread because it touches the view; keeping it in
                // disposables lets onSplashProgress or detach cancel it.
                it.subscribeBy {
                    applyVisibility(View.GONE)
                }
            }.addTo(disposables)
    }

    fun setVisibilityAsync(value: Int) {
        runOnMainThread {
            scheduleHide(value)
        }
    }

    fun attachActivity(activity: AppCompatActivity) {
        this.activity = activity

        activity.findViewById<FrameLayout>(R.id.splashContainer)
        splashView = activity.findViewById<ImageView>(
            R.id.splash
        )
    }

    fun onSplashProgress(value: Int) {
        if (!hasSplashView()) return

        dismissDialogs()
        visibilityGate.add(value)
        // Cancels a hide scheduled earlier, so a stale timer cannot hide a splash that has just
        // been shown again.
        disposables.clear()
        applyVisibility(View.VISIBLE)
    }

    fun detach() {
        splashView = null
        activity = null

        disposables.clear()
    }
}
