/*
 * Drives the excavation screen. It loads one treasure and its saved excavation after the
 * repository's pending save, exposes tool states and the selected tool as LiveData, and handles
 * each hit by wearing the tool, counting the hit and possibly unlocking a tool. Tool states are
 * requested once at start and again on each onTreasureRequested call. refresh persists everything:
 * it runs on pause and every 15 seconds after start, saving or clearing the excavation and storing
 * the hit counter, tool wear and last selected tool.
 */
package app.excavation

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.analytics.AnalyticsTracker
import app.campaign.CampaignHandler
import app.campaign.GameEvent
import app.common.observeOnIo
import app.common.observeOnMain
import app.common.toLiveDataWithDisposable
import app.counter.HitCounter
import com.obnenor.archeology.app.ScreenNavigator
import app.side.switchmaps.Excavation
import app.side.switchmaps.Treasure
import app.tools.ToolManager
import app.tools.ToolPrefs
import app.tools.ToolSnapshot
import app.tools.ToolStateStore
import app.tools.ToolType
import app.tools.fromName
import app.treasure.TreasureRepository
import com.obnenor.archeology.app.mvp.BasePresenter
import com.f2prateek.rx.preferences2.Preference
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.subjects.PublishSubject
import java.util.EnumMap
import java.util.concurrent.TimeUnit

class ExcavationViewModel(
    navigator: ScreenNavigator,
    private val treasureRepository: TreasureRepository,
    private val toolsManager: ToolManager,
    private val toolPrefs: ToolPrefs,
    private val toolUsage: ToolStateStore,
    private val playerStats: HitCounter,
    private val campaignHandler: CampaignHandler,
    private val analyticsTracker: AnalyticsTracker
) : BasePresenter<ExcavationArgs, ExcavationView>(navigator) {

    /**
     * After awaitNotSaving emits, zips the first non-empty treasure with the first excavation
     * lookup for the same id. The outer take(1) keeps a single pair, so later repository changes
     * are not delivered to the view.
     */
    private val excavationLazy = lazy {
        treasureRepository.savingStatus
            .awaitNotSaving()
            .flatMap {
                Observable.zip(
                    treasureRepository.getTreasureById(getParams().treasureId)
                        .filter(TreasureLoadingFilter)
                        .map(TreasureExtractor)
                        .take(1),
                    treasureRepository.getExcavationByTreasureId(getParams().treasureId)
                        .take(1),
                    TreasureExcavationCombiner()
                )
            }
            .take(1)
            .toLiveDataWithDisposable(getViewModelDisposables())
    }

    /**
     * Emits true on each onTreasureRequested call, and toolsLazy treats each emission as a trigger
     * to recompute tool states.
     */
    private val treasureSubject = PublishSubject.create<Boolean>()
    /**
     * A trigger passes when it is true, when no tool states have arrived yet, or when some tool's
     * progress is below 1. startWith(true) requests the states once before any onTreasureRequested
     * call.
     */
    private val toolsLazy = lazy {
        toolsManager.toolStates(
            treasureSubject
                .observeOnMain()
                .filter { isNew ->
                    // let the request through only while some tool is not fully restored
                    isNew || tools.value == null || tools.value!!.values.find { it.progress < 1f } != null
                }
                .startWith(true)
        )
            .observeOn(AndroidSchedulers.mainThread())
            .toLiveDataWithDisposable(getViewModelDisposables())
    }
    /**
     * Starts from the tool id that refresh last stored, mapped back to a ToolType by fromName.
     */
    val selectedTool = MutableLiveData<ToolType>().apply {
        value = toolPrefs.lastTool().get().fromName()
    }
    /**
     * unlockAvailableTool sets these preferences to true the first time the hit count reaches that
     * tool's threshold.
     */
    private val jackhammerUsed = toolPrefs.isToolUnlocked(ToolType.Jackhammer)
    private val hammerUsed = toolPrefs.isToolUnlocked(ToolType.Hammer)

    val excavation: LiveData<Pair<Treasure, Excavation?>>
        get() = excavationLazy.value
    val tools: LiveData<EnumMap<ToolType, ToolSnapshot>>
        get() = toolsLazy.value

    override fun onCreate() {
        super.onCreate()

        analyticsTracker.trackTreasureOpened(getParams().treasureId)
    }

    /**
     * Saving on pause persists changes made since the last 15-second tick.
     */
    override fun onPause() {
        super.onPause()
        refresh()
    }

    override fun onStart() {
        super.onStart()
        startAutoRefresh()
    }

    /**
     * Shows the pickaxe dialog and logs its unlock while dialogShown for the pickaxe is false.
     * This method does not set that preference itself.
     */
    fun onTreasureOpened() {
        campaignHandler.handleEvent(GameEvent.TreasureOpened)

        if (!toolPrefs.dialogShown(ToolType.Pickaxe).get()) {
            getView().showUpgradeDialog(ToolType.Pickaxe)
            analyticsTracker.trackToolUnlocked(ToolType.Pickaxe)
        }
    }

    fun onTreasureRequested() {
        treasureSubject.onNext(true)
    }

    fun onBackPressed() {
        getServices().onBackPressed()
    }

    /**
     * Opens the repair dialog and falls back to the pickaxe as the active tool.
     */
    fun onRepairRequested(type: ToolType) {
        getView().showRepairDialog(type)
        selectedTool.value = ToolType.Pickaxe
    }

    fun onUnavailableToolTap(type: ToolType) {
        // Any type other than Jackhammer, Pickaxe included, is reported as a hammer tap.
        val event = if (type == ToolType.Jackhammer) {
            GameEvent.UnavailableJackhammerTap
        } else {
            GameEvent.UnavailableHammerTap
        }
        campaignHandler.handleEvent(event)
    }

    /**
     * Returns false and keeps the selection when tool states are not loaded or lack this type. It
     * also returns false when the tool needs repair, in which case the repair dialog opens
     * instead.
     */
    fun selectTool(type: ToolType): Boolean {
        val tool = tools.value?.get(type) ?: return false
        return if (needsRepair(tool)) {
            getView().showRepairDialog(type)
            false
        } else {
            selectedTool.value = type
            true
        }
    }

    /**
     * A wearable tool at progress 0.15 needs repair, and so does one at 0.5 with no hits left. A
     * non-wearable tool never needs repair.
     */
    fun needsRepair(tool: ToolSnapshot): Boolean {
        return tool.config.isWearable //is breakable
                && (tool.progress <= 0.2f //almost broken
                || !tool.hasHitsLeft(false)) //no hits left
    }

    /**
     * Only wearable tools take wear through applyHit, but every hit is counted, and unlock
     * thresholds are checked afterwards.
     */
    fun onToolUsed(type: ToolType) {
        val tool = tools.value?.get(type) ?: return
        if (tool.config.isWearable) {
            toolUsage.applyHit(type, tool.config)
        }
        playerStats.increment()
        unlockAvailableTool()
    }

    /**
     * Unlocks at most one tool per call. The pickaxe is skipped because it has a null lock. The
     * first locked tool that has reached hitsToUnlock and whose preference is still false gets its
     * preference set, is logged, and has its dialog shown. For example, if both hammer and
     * jackhammer become eligible on the same hit, only the first in map order unlocks now, and the
     * other unlocks on a later hit.
     */
    private fun unlockAvailableTool() {
        tools.value?.values?.forEach {
            if (it.unlocked || playerStats.value < it.config.hitsToUnlock) {
                return@forEach
            }
            val lock = getToolLock(it)
            if (lock != null && !lock.get()) {
                getToolLock(it)?.set(true)
                analyticsTracker.trackToolUnlocked(it.type)
                getView().showUpgradeDialog(it.type)
                return
            }
        }
    }

    private fun getToolLock(tool: ToolSnapshot): Preference<Boolean>? {
        return when (tool.type) {
            ToolType.Pickaxe -> null //the pickaxe has no lock
            ToolType.Hammer -> hammerUsed
            ToolType.Jackhammer -> jackhammerUsed
        }
    }

    /**
     * With a site, removes it from the repository when no voxels remain and saves it otherwise,
     * each through a fire-and-forget subscription. Without a site, stores a state with an empty id
     * and the third argument set to true. The state goes to pending results under key 1.
     */
    private fun publishState() {
        val state = getView().excavationSite?.let {
            val empty = it.voxels.isEmpty()
            if (empty) {
                treasureRepository.clearTreasure(it.treasureId)
                    .observeOnIo()
                    .subscribe()
            } else {
                treasureRepository.saveExcavation(it)
                    .observeOnIo()
                    .subscribe()
            }
            ExcavationState(it.treasureId, empty, false)
        } ?: ExcavationState("", false, true)
        getView().getPendingResults()?.store(1, state)
    }

    /**
     * Persists in this order: excavation state, hit counter, tool wear, then the selected tool's
     * id as the last tool.
     */
    private fun refresh() {
        publishState()
        playerStats.save()
        toolUsage.saveStates()
        toolPrefs.lastTool().set(selectedTool.value!!.id)
    }

    private fun startAutoRefresh() {
        // interval emits its first tick 15 seconds after subscribing, and the subscription is tied
        // to the stop disposables.
        val ticks = Observable.interval(15L, TimeUnit.SECONDS)
        ticks.observeOnMain()
            .subscribeBy(onNext = { refresh() })
            .addTo(getStopDisposables())
    }
}
