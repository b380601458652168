/*
 * Presenter for the gallery. It exposes repository, subscription, preference and remote-config
 * streams as LiveData bound to the view-model disposables. It turns view events into navigation,
 * preference writes and analytics events. On start it reads one pending excavation result and
 * forwards it to the view. It then tracks a finished treasure, or sets shouldStop, which
 * onScreenClosed turns into a single UnfinishedTreasureClosed event.
 */
package app.gallery.view

import androidx.lifecycle.LiveData
import app.analytics.AnalyticsTracker
import app.campaign.CampaignHandler
import app.campaign.GameEvent
import app.common.toLiveDataWithDisposable
import app.config.RemoteConfigManager
import app.excavation.ExcavationState
import app.prefs.GeneralPrefs
import app.screen.GameContext
import app.side.switchmaps.Treasure
import app.treasure.TreasureRepository
import com.obnenor.archeology.ads.SubscriptionManager
import com.obnenor.archeology.app.Page
import com.obnenor.archeology.app.Router
import com.obnenor.archeology.app.mvp.BasePresenter
import com.obnenor.archeology.app.openExcavation
import com.obnenor.archeology.app.openSharing

class GalleryViewModel(
    navigator: Router,
    private val treasureRepository: TreasureRepository,
    private val adsManager: SubscriptionManager,
    private val preferences: GeneralPrefs,
    private val analytics: CampaignHandler,
    private val analyticsTracker: AnalyticsTracker,
    private val remoteConfig: RemoteConfigManager
) : BasePresenter<GameContext, GalleryView>(navigator) {

    /**
     * True from an unfinished result in consumeResult until the next onScreenClosed.
     */
    private var shouldStop: Boolean = false

    val treasures: LiveData<List<Treasure>> by lazy {
        treasureRepository.getAllTreasures().toLiveDataWithDisposable(getViewModelDisposables())
    }

    val adState: LiveData<Boolean> = adsManager.observePaidStatus()
        .toLiveDataWithDisposable(getViewModelDisposables())

    private val isStoneClickedPref = preferences.stoneClicked
    private val isSoundEnabledPref = preferences.soundEnabled

    /**
     * Inverted so the tutorial stays visible until the stone-clicked preference is set, which
     * openExcavation does the first time.
     */
    val stoneVisible: LiveData<Boolean> = isStoneClickedPref
        .asObservable()
        .map { stoneClicked -> !stoneClicked }
        .toLiveDataWithDisposable(getViewModelDisposables())

    val soundEnabled: LiveData<Boolean> = isSoundEnabledPref.asObservable()
        .toLiveDataWithDisposable(getViewModelDisposables())

    /**
     * startWith gives observers the current value at once. Each later update re-reads the config
     * property instead of using the emitted item.
     */
    val orderedExcavation: LiveData<Boolean> = remoteConfig.updateSubject
        .map { remoteConfig.orderedExcavation }
        .startWith(remoteConfig.orderedExcavation)
        .toLiveDataWithDisposable(getViewModelDisposables())

    override fun onStart() {
        super.onStart()
        consumeResult()
    }

    fun openExcavation(treasure: Treasure) {
        getServices().openExcavation(treasure)

        // Writes only while the preference is still false, so opening more excavations does not
        // write it again.
        if (!isStoneClickedPref.get()) {
            isStoneClickedPref.set(true)
        }
    }

    fun onScreenClosed() {
        if (shouldStop) {
            shouldStop = false
            analytics.handleEvent(GameEvent.UnfinishedTreasureClosed)
        }
        // Fires whenever the previous page is Sharing, independently of the unfinished-treasure
        // event above.
        if (getServices().previousScreen == Page.Sharing) {
            analytics.handleEvent(GameEvent.SharingClosed)
        }
    }

    fun onPremiumStoneTap() {
        analytics.handleEvent(GameEvent.PremiumStoneTap)
    }

    fun setSoundEnabled(isEnabled: Boolean) {
        isSoundEnabledPref.set(isEnabled)
    }

    fun onTreasureDownloaded(treasure: Treasure) {
        getServices().openSharing(treasure)
    }

    // Passes the excavation result to the view and tracks finished treasures.
    private fun consumeResult() {
        // Gives null when there is no pending result or it is not an ExcavationState. showReward
        // still receives the null.
        val result = getView().getPendingResults()?.take(1) as? ExcavationState
        getView().showReward(result)
        result?.let {
            if (it.isFinished) {
                analyticsTracker.trackTreasureFinished(it.treasureId)
            } else {
                shouldStop = true
            }
        }
    }
}
