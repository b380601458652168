/*
 * Drives the premium screen: it exposes live prices for every subscription plan, starts purchases
 * and closes the screen. Prices come from stored product preferences, are merged into one map and
 * last as long as the view model's disposables. From resume until pause it also watches the paid
 * status and goes back once a subscription is active on this page. Shown, resumed and closed
 * events are reported to the screen tracker.
 */
package app.premium

import androidx.lifecycle.LiveData
import app.billing.SubscriptionPlan
import app.campaign.CampaignManager
import app.common.toLiveDataWithDisposable
import app.prefs.GeneralPrefs
import com.obnenor.archeology.ads.SubscriptionManager
import com.obnenor.archeology.app.ScreenNavigator
import com.obnenor.archeology.app.Page
import com.obnenor.archeology.app.mvp.BasePresenter
import com.obnenor.archeology.app.mvp.MvpView
import com.obnenor.archeology.notification.PremiumScreenTracker
import io.reactivex.Observable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import java.util.EnumMap

class PremiumPresenter(
    navigator: ScreenNavigator,
    private val premiumManager: SubscriptionManager,
    private val priceRepository: GeneralPrefs,
    private val purchaseTracker: CampaignManager,
    private val notificationManager: PremiumScreenTracker
) : BasePresenter<PremiumArgs, MvpView<PremiumArgs>>(navigator) {

    /**
     * combineLatest emits only after every plan has a price. After that, any change to one price
     * emits a new complete map. distinctUntilChanged drops repeated values per plan.
     */
    val prices: LiveData<EnumMap<SubscriptionPlan, String>> = Observable.combineLatest(
        SubscriptionPlan.values().map {
            priceRepository.getProductPref(it.productId).asObservable().distinctUntilChanged().map { price ->
                it to price
            }
        })
    { list ->
        EnumMap<SubscriptionPlan, String>(SubscriptionPlan::class.java).apply {
            list.forEach {
                // The combiner receives an untyped array, so each element is cast back to the pair
                // built above.
                @Suppress("UNCHECKED_CAST")
                val pair = it as Pair<SubscriptionPlan, String>
                put(pair.first, pair.second)
            }
        }
    }.toLiveDataWithDisposable(getViewModelDisposables())

    override fun onResume() {
        super.onResume()
        notificationManager.onPremiumScreenResumed()
        // Leave the screen once a subscription becomes active while it is shown
        val paidToClose =
            premiumManager.observePaidStatus()
                .filter { it }
                .filter { getServices().currentScreen == Page.Premium }
        // The subscription is tied to the pause disposables, so it is dropped on pause and made
        // again on each resume. The page check stops a back press when another screen is on top.
        paidToClose.subscribeBy(onNext = { getServices().onBackPressed() }).addTo(getPauseDisposables())
    }

    override fun onViewCreated() {
        super.onViewCreated()
        notificationManager.onPremiumScreenShown()
    }

    fun onSkip() {
        // The close is recorded before navigating back.
        notificationManager.onPremiumScreenClosed()
        getServices().onBackPressed()
    }

    /**
     * The purchase is started and tracked right away. Its result is not awaited here; closing
     * after payment is left to the onResume subscription.
     */
    fun purchase(plan: SubscriptionPlan) {
        premiumManager.purchase(plan)
        purchaseTracker.showSubscription()
    }

}
