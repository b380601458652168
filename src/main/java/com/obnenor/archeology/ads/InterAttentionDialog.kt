/*
 * A warning dialog that closes itself after a delay and disposes the activity-scoped
 * SplashAdController when it does. Factory.show adds it under a fixed tag and passes the delay in
 * its arguments. On the first resume it tracks an attention event and starts a one-shot
 * main-thread timer that dismisses the dialog. onDestroyView disposes that timer.
 */
package com.obnenor.archeology.ads

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import app.analytics.AnalyticsTracker as Analytics
import app.scopes.ActivityScopes.getActivityScopeOf
import app.dialogs.BaseTemplateDialog
import app.common.observeOnMain
import com.digger.pixel3d.game.R
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.subscribeBy
import org.koin.android.ext.android.inject
import java.util.concurrent.TimeUnit

class InterAttentionDialog : BaseTemplateDialog() {
    val delay: Long by lazy {
        // Missing arguments or a missing key both give 3000 ms; because the value is lazy, it is
        // fixed once it is first read.
        arguments?.getLong("delay", 3 * 1000) ?: 3 * 1000
    }

    private var resumeSubscription: Disposable? = null

    private val interManager: SplashAdController by getActivityScopeOf(this).inject()

    private val analytics: Analytics by inject()

    companion object Factory {
        fun show(fragmentManager: FragmentManager, delay: Long) {
            // If a dialog with this tag is already in the manager, a second call does nothing.
            if (fragmentManager.findFragmentByTag("InterAttentionDialog") != null) {
                return
            }

            val dialog =
                InterAttentionDialog()
            val args = Bundle()
            args.putLong("delay", delay)
            dialog.arguments = args
            dialog.show(fragmentManager, "InterAttentionDialog")
        }
    }

    // Closes itself after [delay] ms; a repeated resume closes it at once.
    override fun onResume() {
        super.onResume()
        // resumeSubscription is set on the first resume and never reset to null, so its presence
        // marks any later resume.
        if (resumeSubscription == null) {
            analytics.trackInterstitialAttention()
            // just(1).delay emits once after delay milliseconds, and the dismiss runs on the main
            // thread.
            resumeSubscription = Observable.just(1).delay(delay, TimeUnit.MILLISECONDS)
                .observeOnMain()
                .subscribeBy {
                    this.dismissAllowingStateLoss()
                    interManager.dispose()
                }
        } else {
            resumeSubscription?.dispose()
            this.dismissAllowingStateLoss()
            interManager.dispose()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<ImageView>(R.id.icon).setImageResource(R.drawable.ic_warning)
        view.findViewById<TextView>(R.id.title).setText(R.string.ads_warning_title)
        view.findViewById<TextView>(R.id.message).setText(R.string.ads_warning_video_subtitle)
    }

    override fun getBackgroundResId(): Int {
        return R.drawable.bg_attention_window
    }

    override fun getContentLayoutRes(): Int {
        return R.layout.view_dialog_content_attention
    }

    override fun getButtonsLayoutRes(): Int {
        return R.layout.view_dialog_buttons_attention
    }

    /**
     * The template's close button is hidden, so the dialog closes through the timer or a repeated
     * resume.
     */
    override fun shouldShowCloseButton(): Boolean {
        return false
    }

    override fun onDestroyView() {
        // Disposing the timer here stops it from dismissing the dialog after its view is gone.
        resumeSubscription?.dispose()
        super.onDestroyView()
    }
}
