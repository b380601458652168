/*
 * Turns campaign-SDK campaigns found for game events into user-facing actions. These actions are
 * starting a purchase or opening the premium screen, requesting a splash ad, showing a rate
 * prompt, or showing a cross-promo alert or image. handleEvent is the entry point: it looks up the
 * campaign for the event name, drops it while the premium screen or a prompt is visible, and
 * dispatches by campaign type. Premium users skip subscription and interstitial campaigns. The
 * activity is held weakly, so the rate and cross-promo paths stop if it is gone. Confirming a
 * cross-promo creates an SDK impression and passes it to CrossPromoTracker.
 */
package app.campaign

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import androidx.appcompat.app.AppCompatActivity
import app.billing.SubscriptionPlan
import app.model.status.ErrorMessages
import app.prefs.GeneralPrefs
import app.premium.PremiumLayout
import com.obnenor.archeology.ads.SplashAdController
import com.obnenor.archeology.ads.SubscriptionManager
import com.obnenor.archeology.app.MainActivity
import com.obnenor.archeology.app.Page
import com.obnenor.archeology.app.ScreenNavigator
import com.obnenor.archeology.app.openPremium
import com.obnenor.gandalf.model.CrossPromoCampaign
import com.obnenor.gandalf.model.InterstitialCampaign
import com.obnenor.gandalf.model.RateReviewCampaign
import com.obnenor.gandalf.model.SubscriptionCampaign
import com.obnenor.gandalf.model.internal.ImageCreative
import com.obnenor.gandalf.model.internal.SystemAlertCreative
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import app.support.CrossPromoTracker
import shared.common.AppUtils
import java.lang.ref.WeakReference
import timber.log.Timber

class CampaignHandler constructor(
        private val activityRef: WeakReference<MainActivity>,
        private val gandalf: GandalfManager,
        private val tracker: CampaignManager,
        private val adsManager: SubscriptionManager,
        private val splashAds: SplashAdController,
        private val premiumState: ScreenNavigator,
        private val generalPrefs: GeneralPrefs,
        private val promptPopup: DialogController
) {

    /**
     * Read on every event and again when a cross-promo image arrives, so a new campaign never
     * stacks on the premium page or on an open dialog.
     */
    private val isPremiumScreenOrPromptShown: Boolean get() = premiumState.currentScreen == Page.Premium || promptPopup.isShowing

    /**
     * Always reacts; callers that want only the lookup call handleEvent with react set to false.
     */
    fun onEvent(event: GameEvent) {
        handleEvent(event, true)
    }

    fun handleEvent(event: GameEvent, react: Boolean = true) {
        Timber.d("Gandalf event: ${event.eventName}")
        // Checks only that the lateinit gandalf is assigned, not that GandalfManager's ready
        // subject has emitted. Events arriving before initGandalf are dropped, not queued.
        if (!gandalf.isInitialized) return

        // The campaign lookup always runs. The result is then dropped when react is false or while
        // isPremiumScreenOrPromptShown holds, so at most one handler runs per event.
        gandalf.gandalf.getCampaign(event.eventName)
                ?.takeIf { react }
                ?.takeIf { !isPremiumScreenOrPromptShown }
                ?.let {
                    when (it) {
                        is SubscriptionCampaign -> handleSubscription(event, it)
                        is InterstitialCampaign -> handleInterstitial(event, it)
                        is CrossPromoCampaign -> handleCrossPromo(event, it)
                        is RateReviewCampaign -> handleRateReview(event, it)
                        else -> Timber.w("Unsupported campaign for event ${event.eventName}")
                    }
                }
    }

    private fun handleSubscription(event: GameEvent, campaign: SubscriptionCampaign) {
        // Nothing is tracked for premium users; everyone else gets showSubscriptionDefault
        // recorded before either path.
        if (adsManager.isPremium()) return
        tracker.showSubscriptionDefault()
        val id = campaign.creative.id
        // Example: "no_creative_monthly" gives Monthly and "no_creative_weekly" gives
        // WeeklyNoTrial. Any other id with the prefix, such as "no_creative_x", gives WeeklyTrial.
        if (id.startsWith("no_creative")) {
            // Campaigns without a creative start the purchase of the plan directly
            val plan = when(id) {
                "no_creative_monthly" -> SubscriptionPlan.Monthly
                "no_creative_weekly" -> SubscriptionPlan.WeeklyNoTrial
                else -> SubscriptionPlan.WeeklyTrial
            }
            adsManager.purchase(plan)
            // showSubscription is recorded only on this direct purchase path, right after purchase
            // is called.
            tracker.showSubscription()
        } else {
            val creativeId = campaign.creative.id
            // Only the exact id "weekly_no_trial" selects the single-plan layout; every other
            // creative id falls back to TwoOptions.
            val layout = if (creativeId == "weekly_no_trial") PremiumLayout.WeeklyNoTrial else PremiumLayout.TwoOptions
            premiumState.openPremium(ErrorMessages.toDisplayText(event), layout)
        }
    }

    private fun handleInterstitial(event: GameEvent, campaign: InterstitialCampaign) {
        if (adsManager.isPremium()) return
        // The event is forwarded with the campaign's splash data; SplashAdController decides what
        // to load and show.
        splashAds.requestSplashAd(event, campaign.splash)
    }

    private fun handleRateReview(event: GameEvent, campaign: RateReviewCampaign) {
        val activity = activityRef.get()
        activity ?: return
        val rateReviewClickedPref = generalPrefs.rateClicked
        // The pref is set only inside the alert callback below, so the prompt can keep reappearing
        // on later events until that callback runs once.
        if (rateReviewClickedPref.get()) return
        tracker.showRateReviewDefault()
        promptPopup.showAlert(activity, campaign.creative) {
            rateReviewClickedPref.set(true)
            tracker.showRateReview()
            // The store page opens only after the pref is saved and the click is tracked.
            AppUtils.openStore(activity, "com.digger.pixel3d.game")
        }
    }

    private fun handleCrossPromo(event: GameEvent, campaign: CrossPromoCampaign) {
        val activity = activityRef.get()
        activity ?: return
        // An alert takes precedence over an image; with neither set, the campaign is ignored.
        when {
            campaign.alert != null -> campaign.alert?.let { showAlert(activity, event, campaign, it) }
            campaign.image != null -> campaign.image?.let { showImage(activity, event, campaign, it) }
        }
    }

    private fun showAlert(activity: AppCompatActivity, event: GameEvent, campaign: CrossPromoCampaign, creative: SystemAlertCreative) {
        // The default event is tracked when the alert is shown, and showCrossPromo only when its
        // callback fires in showPopup.
        tracker.showCrossPromoDefault()
        promptPopup.showAlert(activity, creative) {
            showPopup(activity, campaign, event)
        }
    }

    private fun showImage(activity: AppCompatActivity, event: GameEvent, campaign: CrossPromoCampaign, creative: ImageCreative) {
        // Orientation is sampled once at request time; rotating while the image loads does not
        // switch the URL.
        val url = if (AppUtils.isPortrait(activity)) creative.portrait else creative.landscape
        Glide.with(activity)
                .asBitmap()
                .load(url)
                .into(ImageTarget(activity, campaign, event))
    }

    private fun showPopup(activity: AppCompatActivity, campaign: CrossPromoCampaign, event: GameEvent) {
        tracker.showCrossPromo()
        // Label sent to CrossPromoTracker, e.g. campaign name "Foo" gives "Foo popup from …" with
        // the fixed suffix.
        val app = "${campaign.name} popup from Diggerville"
        val impression = gandalf.gandalf.createImpression(campaign, event.eventName)
        // The cast throws if the stored user id is null or not a String.
        CrossPromoTracker.trackPromotion(activity, campaign.promotedAppId, app, generalPrefs.userId.get() as String, impression)
    }

    /**
     * Inner class so it can read the outer handler's screen and prompt state when the bitmap
     * arrives.
     */
    private inner class ImageTarget(
            private val activity: AppCompatActivity,
            private val campaign: CrossPromoCampaign,
            private val event: GameEvent
    ) : CustomTarget<Bitmap>() {
        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
            // The image loads asynchronously, so isPremiumScreenOrPromptShown is checked again on arrival. The
            // premium screen or another prompt may have opened in the meantime.
            if (isPremiumScreenOrPromptShown) return
            tracker.showCrossPromoDefault()
            promptPopup.showImageDialog(activity, resource) { showPopup(activity, campaign, event) }
        }

        /**
         * No bitmap is kept here, so there is nothing to release when Glide clears the target.
         */
        override fun onLoadCleared(drawable: Drawable?) {}
    }
}
