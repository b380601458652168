/*
 * Hosts the excavation game screen and a tool bar of three radio buttons, and acts as the view for
 * ExcavationViewModel. Tool snapshots from the presenter update button states, health bars, repair
 * timers, badges and the game screen. Button taps go back to the presenter, which may refuse them;
 * a refused tap restores the previous choice. While any wearable tool is below full progress, a
 * one-second poll refreshes the timers and asks for treasure data about every five ticks, and it
 * runs only between onStart and onStop. Game screen events are wired to the presenter when the
 * screen is created.
 */
package app.excavation

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.widget.CompoundButton
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView
import app.common.hide
import app.common.observeLiveData
import app.common.observeOnMain
import app.common.show
import app.common.toLiveData
import app.ads.callback.BrokenToolDialog
import app.ads.callback.ToolDialog
import app.excavation.scene.ExcavationScreen
import app.scopes.activityScope
import app.side.switchmaps.Excavation
import app.tools.ToolSnapshot
import app.tools.ToolType
import com.obnenor.archeology.app.mvp.MvpFragment
import com.obnenor.archeology.excavation.android.view.ToolHealthView
import com.obnenor.archeology.view.CheckedButtonGroup
import com.digger.pixel3d.game.R
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.subscribeBy
import org.koin.androidx.viewmodel.scope.viewModel
import java.util.EnumMap
import java.util.concurrent.TimeUnit

class ExcavationFragment : MvpFragment<ExcavationArgs, ExcavationScreen, ExcavationView, ExcavationViewModel>(R.layout.fragment_excavation),
        ExcavationView, CheckedButtonGroup.SelectionListener {
    @get:JvmName("presenterRef") // the delegate's getter would clash with getPresenter()
    private val presenter: ExcavationViewModel by activityScope.viewModel(this)

    override fun getPresenter() = presenter

    /**
     * Built once from the fragment arguments, which must be present or the !! throws.
     */
    val params: ExcavationArgs by lazy { ExcavationArgs.fromBundle(arguments!!) }

    override fun createParams() = params

    override fun isBackAllowed() : Boolean = true

    /**
     * Null until a game screen exists; otherwise it is the screen's excavation for this treasure
     * id.
     */
    override val excavationSite: Excavation?
        get() = gdxScreen?.excavationFor(params.treasureId)

    /**
     * Keeps one tool button checked and reports changes to onSelectionChanged; the buttons are
     * registered in onViewCreated.
     */
    private val toolSelector = CheckedButtonGroup(this)

    override fun onTransitionFinished() {
        super.onTransitionFinished()

        // Tells the presenter the treasure is open only after the transition has ended.
        presenter.onTreasureOpened()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Tied to the fragment lifecycle, not the view's, and shows each presenter choice in both
        // the game screen and the radio group.
        presenter.selectedTool.observeLiveData(this) { toolType ->
            gdxScreen?.setTool(toolType)
            toolSelector.select(findToolButton(toolType))
        }
    }

    // region rx

    private var pollingSubscription: Disposable? = null

    override fun onStart() {
        super.onStart()
        // Resumes polling if tools still need it; stopPolling in onStop means no ticks run while
        // the fragment is stopped.
        updatePolling()
    }

    override fun onStop() {
        super.onStop()
        stopPolling()
    }

    private fun updatePolling() {
        // Polling is needed while any wearable tool is below full progress; with no tools yet it
        // is false.
        val shouldPoll = presenter.tools
                .value
                ?.values
                ?.any { it.config.isWearable && it.progress < 1f }
                ?: false

        // The null check stops a second subscription from starting when tools are emitted again
        // during polling.
        if (shouldPoll && pollingSubscription == null) {
            pollingSubscription = Observable.interval(1, TimeUnit.SECONDS)
                    .startWith(0L)
                    .observeOnMain()
                    .subscribeBy { currentSecond ->
                        val hasActiveTools = updateTimers()
                        // Once no tool is counting down, the poll ends itself and fetches fresh
                        // data once.
                        if (!hasActiveTools) {
                            stopPolling()
                            presenter.onTreasureRequested()
                        }
                        // Counts 1, 6, 11... match, so fresh data is requested about every five
                        // seconds, the first time about two seconds in.
                        if (currentSecond % 5 == 1L) {
                            presenter.onTreasureRequested()
                        }
                    }
        } else if (!shouldPoll && pollingSubscription != null) {
            // Polling was running but no wearable tool is below full any more, so it stops and
            // refreshes once.
            stopPolling()
            presenter.onTreasureRequested()
        }
    }

    private fun stopPolling() {
        // Clearing the field lets updatePolling start a new subscription later.
        pollingSubscription?.dispose()
        pollingSubscription = null
    }

    /**
     * Returns true while at least one timer is still counting down, shown or not: a worn tool
     * whose timer is hidden (the selected one) counts as updatePolling counts it. The pickaxe
     * never wears, so it never counts.
     */
    @SuppressLint("SetTextI18n")
    private fun updateTimers(): Boolean {
        val tools = presenter.tools.value ?: return false

        // Taken at the first timer and reused, so every timer in one pass is measured at the same
        // instant.
        var startedTime = 0L

        var hasActiveTools = false

        for (tool in tools.values) {
            val button = buttonFor(tool)
            // Only an unlocked, wearable, worn tool that is not selected shows a countdown.
            if (tool.progress < 1f && !button.isChecked && tool.config.isWearable && tool.unlocked) {
                val timer = findTimerView(tool)

                if (timer != null) {
                    if (startedTime == 0L) {
                        startedTime = System.currentTimeMillis()
                    }
                    // Progress is computed again for the current time rather than taken from the
                    // snapshot, so it can reach 1 before the next snapshot arrives.
                    val progress = tool.state.progressAt(tool.config.repairTimeSec, startedTime)
                    if (progress < 1f) {
                        timer.show()

                        // Example: repairTimeSec 300 and progress 0.8 give 60 seconds, shown as
                        // 1:00; 65 seconds would show as 1:05.
                        val seconds = ((1 - progress) * tool.config.repairTimeSec).toInt()
                        val minutes = seconds / 60
                        val remainSeconds = seconds % 60
                        timer.text = if (remainSeconds < 10) {
                            "$minutes:0$remainSeconds"
                        } else {
                            "$minutes:$remainSeconds"
                        }

                        hasActiveTools = true
                    } else {
                        timer?.hide()
                    }
                }
            } else {
                findTimerView(tool)?.hide()
                // Worn tools that are selected or locked keep polling alive even though their
                // timers are hidden.
                if (tool.config.isWearable && tool.progress < 1f) {
                    hasActiveTools = true
                }
            }
        }

        return hasActiveTools
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Each new tools value updates button states, health bars, the screen, timers and badges,
        // and then decides whether polling should run.
        presenter.tools.observeLiveData(viewLifecycleOwner) { tools ->
            updateToolStates(tools)
            gdxScreen?.setTools(tools)
            updateTimers()
            updateToolViews()
            updatePolling()
        }

        presenter.excavation.observeLiveData(viewLifecycleOwner) { site ->
            gdxScreen?.setSite(site)
        }

        // The close button follows the screen scale; without a game screen no observer is added.
        gdxScreen?.scaleSubject?.let {
            val scale = it.toLiveData()
            scale.observeLiveData(viewLifecycleOwner) {
                updateCloseButton(it)
            }
        }

        // All three buttons join the group before the pickaxe is checked as the starting tool.
        toolSelector.register(requireView().findViewById(R.id.pickaxeBtn))
        toolSelector.register(requireView().findViewById(R.id.jackhammerBtn))
        toolSelector.register(requireView().findViewById(R.id.hammerBtn))

        requireView().findViewById<RadioButton>(R.id.pickaxeBtn).isChecked = true

        requireView().findViewById<ImageButton>(R.id.closeBtn).setOnClickListener {
            router.onBackPressed()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun findToolButton(tool: ToolType) = with(requireView()) {
        // This when is exhaustive over ToolType, so a new tool type needs a branch here and in the
        // finders below.
        when (tool) {
            ToolType.Pickaxe -> findViewById<RadioButton>(R.id.pickaxeBtn)
            ToolType.Jackhammer -> findViewById<RadioButton>(R.id.jackhammerBtn)
            ToolType.Hammer -> findViewById<RadioButton>(R.id.hammerBtn)
        }
    }

    private fun buttonFor(tool: ToolSnapshot): RadioButton {
        return findToolButton(tool.type)
    }

    /**
     * The pickaxe has no health bar, timer or badge, so these finders return null for it and
     * callers use ?.
     */
    private fun findHealthView(tool: ToolSnapshot): ToolHealthView? {
        return with(requireView()) {
            when (tool.type) {
                ToolType.Pickaxe -> null
                ToolType.Jackhammer -> findViewById<ToolHealthView>(R.id.healthJackhammer)
                ToolType.Hammer -> findViewById<ToolHealthView>(R.id.healthHammer)
            }
        }
    }

    private fun findTimerView(tool: ToolSnapshot): TextView? {
        return with(requireView()) {
            when (tool.type) {
                ToolType.Pickaxe -> null
                ToolType.Jackhammer -> findViewById<TextView>(R.id.jackhammerTimer)
                ToolType.Hammer -> findViewById<TextView>(R.id.hammerTimer)
            }
        }
    }

    private fun findBadgeView(tool: ToolSnapshot): View? {
        return with(requireView()) {
            when (tool.type) {
                ToolType.Pickaxe -> null
                ToolType.Jackhammer -> findViewById<ImageView>(R.id.jackhammerBadge)
                ToolType.Hammer -> findViewById<ImageView>(R.id.hammerBadge)
            }
        }
    }

    // endregion

    // region screen

    // a game screen: GameScreenFragment attaches the banner to its bannerContainer
    override val isGdxRequired = true

    /**
     * Screen events reach the presenter through observers tied to the fragment lifecycle. A used
     * tool is reported, a failed tool asks for repair, and completion acts as back.
     */
    override fun createScreen(params: ExcavationArgs): ExcavationScreen {
        val gdxPresenter = ExcavationScreen(params)

        gdxPresenter.toolUsed.observeLiveData(this) { tool ->
            presenter.onToolUsed(tool)
        }
        gdxPresenter.toolFailed.observeLiveData(this) { tool ->
            presenter.onRepairRequested(tool)
        }
        gdxPresenter.completed.observeLiveData(this) {
            presenter.onBackPressed()
        }

        return gdxPresenter
    }

    // endregion

    private fun updateToolStates(tools: EnumMap<ToolType, ToolSnapshot>) {
        // Locked tools are marked activated, which onSelectionChanged treats as unavailable.
        // Unlocked tools are not activated, and only the wearable ones show a health bar with
        // their progress.
        for (tool in tools.values) {
            if (!tool.unlocked) {
                buttonFor(tool).isDeactivated = false
                findHealthView(tool)?.hide()
            } else if (!tool.config.isWearable) {
                buttonFor(tool).isDeactivated = true
                findHealthView(tool)?.hide()
            } else {
                buttonFor(tool).isDeactivated = true
                findHealthView(tool)?.run {
                    show()
                    setProgress(tool.progress)
                }
            }
        }
    }

    override fun showUpgradeDialog(tool: ToolType) {
        // Shown in the child fragment manager, so the dialog belongs to this fragment.
        ToolDialog.show(childFragmentManager, tool)
    }

    override fun showRepairDialog(tool: ToolType) {
        BrokenToolDialog.show(childFragmentManager, tool)
    }

    override fun onSelectionChanged(button: CompoundButton, previous: CompoundButton?) {
        // Unknown ids fall back to the pickaxe.
        val tool = when (button.id) {
            R.id.pickaxeBtn -> ToolType.Pickaxe
            R.id.hammerBtn -> ToolType.Hammer
            R.id.jackhammerBtn -> ToolType.Jackhammer
            else -> ToolType.Pickaxe
        }

        // An activated button belongs to a locked tool, so the tap is reported as unavailable.
        if (button.isActivated) {
            presenter.onUnavailableToolTap(tool)
        }

        // The new choice stays only if the tool is unlocked and the presenter accepts it;
        // otherwise the previous button is checked again. Example: tapping a locked hammer reports
        // it, skips selectTool by short-circuit and restores the previous button.
        if (!(button.isDeactivated && presenter.selectTool(tool))) {
            previous?.let(toolSelector::select)
        }

        // update values immediately
        updateTimers()
        updateToolViews()
    }

    private fun updateToolViews() {
        // Badges show only on wearable, unselected tools that are locked or need repair; with no
        // tools nothing changes.
        val tools = presenter.tools.value ?: return
        for (tool in tools.values) {
            // disabled – hide the badge
            if (!tool.config.isWearable) {
                findBadgeView(tool)?.hide()
                continue
            }

            // enabled and selected – hide the badge
            if (buttonFor(tool).isChecked) {
                findBadgeView(tool)?.hide()
                continue
            }

            // enabled, not selected, unlocked and no repair needed – hide the badge
            if (tool.unlocked && !presenter.needsRepair(tool)) {
                findBadgeView(tool)?.hide()
                continue
            }

            // otherwise – show the badge
            findBadgeView(tool)?.show()
        }
    }

    private fun updateCloseButton(scale : Float) {
        val closeBtn = requireView().findViewById<ImageButton>(R.id.closeBtn)
        // Below 7 the close button shows, so 6.5 shows it and 7 or more hides it.
        if (scale < 7f) {
            closeBtn.show()
        } else {
            closeBtn.hide()
        }
    }
}
