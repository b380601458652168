/*
 * Shows a dialog when a tool breaks and offers two ways forward: a subscription prompt or a
 * rewarded video. The tool is passed as its enum ordinal under the "tool" argument and read back
 * lazily. Tapping the video or retry button posts a campaign event and requests a video. The
 * resulting AdEvent stream then moves the view between three states: loading (spinner, retry
 * disabled), retry (error text, retry enabled) and actions (the original buttons). The dialog
 * closes itself when the ad shows, or when the paid-status stream reports true while the dialog is
 * resumed.
 */
package app.ads.callback

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import com.obnenor.archeology.ads.AdEvent
import com.obnenor.archeology.ads.SubscriptionManager
import com.obnenor.archeology.ads.RewardedManager
import app.scopes.ActivityScopes
import app.dialogs.BaseTemplateDialog
import app.campaign.GameEvent
import app.campaign.CampaignHandler as GandalfEventHandler
import app.model.status.BrokenItemMapper
import app.tools.ToolType
import app.tools.ToolStateStore
import app.common.hide
import app.common.observeOnMain
import app.common.show
import com.digger.pixel3d.game.R
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import org.koin.android.ext.android.inject

class BrokenToolDialog : BaseTemplateDialog() {

    companion object {

        /**
         * Does nothing if a fragment tagged "BrokenDialog" is already in the manager, so repeated
         * calls don't stack dialogs; the stored ordinal is what toolType decodes.
         */
        fun show(manager: FragmentManager, tool: ToolType) {
            if (manager.findFragmentByTag("BrokenDialog") != null) return
            BrokenToolDialog().apply {
                arguments = Bundle().apply {
                    putInt("tool", tool.ordinal)
                }
            }.show(manager, "BrokenDialog")
        }

    }

    private val premiumManager: SubscriptionManager by inject()

    /**
     * Resolved through the activity scope for this dialog, unlike premiumManager and
     * toolsStateStore, which come from the default Koin container.
     */
    private val rewardedManager: RewardedManager by ActivityScopes.getActivityScopeOf(this).inject()

    private val gandalfEventHandler: GandalfEventHandler by ActivityScopes.getActivityScopeOf(this).inject()

    private val toolsStateStore: ToolStateStore by inject()

    /**
     * Arguments must have been set by show, or this throws on first access; the ordinal is tied to
     * ToolType's declaration order, e.g. 2 maps to ToolType.values()[2].
     */
    private val toolType by lazy {
        ToolType.values()[arguments!!.getInt("tool")]
    }

    override fun getButtonsLayoutRes() = R.layout.view_broken_buttons

    /**
     * The retry label is cleared and the button disabled, so a second request can't be started
     * from it while one is loading.
     */
    private fun showLoadingState() {
        requireView().findViewById<LinearLayout>(R.id.actionsBlock).hide()
        requireView().findViewById<FrameLayout>(R.id.retryBlock).show()
        requireView().findViewById<ProgressBar>(R.id.progress).show()
        requireView().findViewById<TextView>(R.id.retryBtn).text = null
        requireView().findViewById<TextView>(R.id.retryBtn).isEnabled = false
    }

    /**
     * Only Jackhammer has its own event; every other tool, Pickaxe included, posts the hammer
     * event.
     */
    private fun showRewardedBrokenPrompt() {
        gandalfEventHandler.onEvent(
            if (toolType == ToolType.Jackhammer) GameEvent.BrokenJackhammerRewarded
            else GameEvent.BrokenHammerRewarded
        )
    }

    private fun showSubscriptionPrompt() {
        gandalfEventHandler.handleEvent(
            if (toolType == ToolType.Jackhammer) GameEvent.BrokenJackhammerSubscription
            else GameEvent.BrokenHammerSubscription
        )
    }

    /**
     * Each call starts a new request and subscription, tied to the view disposables so it ends
     * with the view; the reward itself goes to the AdRewardCallback built from the tool and state
     * store, not to this subscriber.
     */
    private fun loadRewardedVideo() {
        showRewardedBrokenPrompt()
        rewardedManager.requestVideo(
            itemType = BrokenItemMapper.toBrokenItemType(toolType),
            callback = AdRewardCallback(toolType, toolsStateStore)
        )
            .observeOnMain()
            .subscribeBy {
                // Load shows the busy state; Show dismisses because the ad takes over; no-fill,
                // no-internet and user-cancel show retry with a matching message; Cancel returns
                // to the buttons; any other event is ignored.
                when (it) {
                    AdEvent.Load -> showLoadingState()
                    AdEvent.Show -> dismiss()
                    AdEvent.ErrorNoFill, AdEvent.ErrorNoInternet, AdEvent.CancelByUser -> showRetryState(
                        it
                    )
                    AdEvent.Cancel -> showActionsState()
                    else -> Unit
                }
            }.addTo(getViewDisposables())
    }

    /**
     * Puts back the action buttons and the default subtitle, replacing any error text set by
     * showRetryState.
     */
    private fun showActionsState() {
        requireView().findViewById<LinearLayout>(R.id.actionsBlock).show()
        requireView().findViewById<FrameLayout>(R.id.retryBlock).hide()
        requireView().findViewById<TextView>(R.id.message).setText(R.string.popup_instrument_broken_subtitle)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // drawable resource ids of the broken tool icons
        val iconRes = when (toolType) {
            // Jackhammer gets its own icon; every other tool shares the other one.
            ToolType.Jackhammer -> 2131165298
            else -> 2131165297
        }
        requireView().findViewById<ImageView>(R.id.icon).setImageResource(iconRes)
        requireView().findViewById<TextView>(R.id.title).setText(R.string.popup_instrument_broken_title)
        requireView().findViewById<TextView>(R.id.message).setText(R.string.popup_instrument_broken_subtitle)
        requireView().findViewById<ImageButton>(R.id.premiumBtn).setOnClickListener {
            showSubscriptionPrompt()
        }
        requireView().findViewById<TextView>(R.id.videoBtn).setOnClickListener {
            loadRewardedVideo()
        }
        // Retry runs the same path as the video button, including posting the campaign event
        // again.
        requireView().findViewById<TextView>(R.id.retryBtn).setOnClickListener {
            loadRewardedVideo()
        }
    }

    private fun showRetryState(event: AdEvent) {
        requireView().findViewById<LinearLayout>(R.id.buttons)?.let {
            it.parent?.requestTransparentRegion(requireView().findViewById<LinearLayout>(R.id.buttons))
        }
        requireView().findViewById<LinearLayout>(R.id.actionsBlock).hide()
        requireView().findViewById<FrameLayout>(R.id.retryBlock).show()
        requireView().findViewById<ProgressBar>(R.id.progress).hide()
        requireView().findViewById<TextView>(R.id.retryBtn).setText(R.string.retry)
        requireView().findViewById<TextView>(R.id.retryBtn).isEnabled = true
        // The else branch reuses the no-fill text for any event not listed, though the ad
        // subscriber only passes the three listed ones.
        requireView().findViewById<TextView>(R.id.message).setText(
            when (event) {
                AdEvent.ErrorNoFill -> R.string.rewarded_video_no_fill
                AdEvent.ErrorNoInternet -> R.string.no_internet
                AdEvent.CancelByUser -> R.string.rewarded_video_closed
                else -> R.string.rewarded_video_no_fill
            }
        )
    }

    override fun onResume() {
        super.onResume()
        // Subscribed on each resume and disposed through the pause disposables, so it only acts
        // while resumed; take(1) after the filter dismisses on the first true value. The
        // state-loss variant of dismiss is used so the call can still run if state has already
        // been saved.
        premiumManager.observePaidStatus()
            .filter { it }
            .take(1)
            .subscribeBy { dismissAllowingStateLoss() }
            .addTo(getPauseDisposables())
    }

    override fun onDestroyView() {
        super.onDestroyView()
        releaseViews()
    }

    override fun releaseViews() {
    }

}
