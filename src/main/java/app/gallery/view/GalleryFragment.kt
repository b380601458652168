/*
 * Hosts the gallery game screen and connects it to GalleryViewModel in both directions. Events
 * from the GalleryScreen built in createScreen become presenter calls or dialogs. Presenter
 * LiveData (treasures, paid state, filter flag, tutorial and sound state) is pushed back into the
 * screen and the views. A selected item's BitmapHolder is kept in pendingDialog until it is taken
 * once or cleared in onStop.
 */
package app.gallery.view

import android.os.Bundle
import android.view.View
import androidx.transition.TransitionManager
import app.common.hide
import app.common.observeLiveData
import app.common.show
import app.excavation.ExcavationState
import app.gallery.camera.VerticalZone
import app.gallery.preview.BitmapHolder
import com.studio.game.gallery.gdx.GalleryScreen
import app.scopes.getActivityScopeOf
import app.screen.GameContext
import app.side.switchmaps.Treasure
import app.ui.dialog.LockDialog
import app.ui.dialog.TreasureDialog
import com.obnenor.archeology.app.mvp.MvpFragment
import com.digger.pixel3d.game.R
import androidx.transition.AutoTransition
import kotlinx.android.synthetic.main.fragment_gallery.*
import org.koin.androidx.viewmodel.scope.getViewModel

class GalleryFragment : MvpFragment<GameContext, GalleryScreen, GalleryView, GalleryViewModel>(
    R.layout.fragment_gallery
), GalleryView {

    @get:JvmName("presenterRef") // the delegate's getter would clash with getPresenter()
    private val presenter: GalleryViewModel by lazy { getActivityScopeOf().getViewModel(this, GalleryViewModel::class) }

    override fun getPresenter() = presenter

    private val gameContext: GameContext = GameContext()

    override fun createParams(): GameContext {
        return gameContext
    }

    // a game screen: GameScreenFragment attaches the banner to its bannerContainer
    override val isGdxRequired = true

    override fun createScreen(params: GameContext): GalleryScreen {
        // orderedExcavation may have no value yet when the screen is built, so the filter starts
        // enabled. Later values reach the screen through the observer in onViewCreated.
        return GalleryScreen(params, presenter.orderedExcavation.value ?: true).apply {
            itemChangedEvents.observeLiveData(this@GalleryFragment) {
                presenter.openExcavation(it)
            }
            itemSelectedEvents.observeLiveData(this@GalleryFragment) {
                // The holder is stored before the dialog is shown, so takePendingDialog can return
                // it from then on.
                pendingDialog = it
                TreasureDialog.show(childFragmentManager)
            }
            cameraChangedEvents.observeLiveData(this@GalleryFragment) {
                LockDialog.show(childFragmentManager)
            }
            touchEvents.observeLiveData(this@GalleryFragment) {
                presenter.onPremiumStoneTap()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // These are tied to the fragment lifecycle, not the view lifecycle. Updates that arrive
        // while gdxScreen is null are dropped, not queued.
        presenter.treasures.observeLiveData(this) {
            gdxScreen?.setItems(it)
        }
        presenter.adState.observeLiveData(this) {
            gdxScreen?.setUnlocked(it)
        }
    }

    override fun onResume() {
        super.onResume()
        // Re-applies the last tutorial state on resume, in addition to the view-lifecycle
        // observer. Nothing happens until the preference has emitted.
        presenter.stoneVisible.value?.let {
            applyStoneVisibility(it)
        }
    }

    override fun onStop() {
        super.onStop()
        // Clearing on stop means a selection made before leaving the screen is not handed out
        // after returning.
        pendingDialog = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        upBtn.setOnClickListener { gdxScreen?.focusOnSelected() }
        downBtn.setOnClickListener { gdxScreen?.resetCamera() }

        soundBtn.setOnCheckedChangeListener { view, isChecked ->
            presenter.setSoundEnabled(isChecked)
        }
        presenter.stoneVisible.observeLiveData(viewLifecycleOwner) {
            applyStoneVisibility(it)
        }
        presenter.soundEnabled.observeLiveData(viewLifecycleOwner) {
            applySoundEnabled(it)
        }
        presenter.orderedExcavation.observeLiveData(viewLifecycleOwner) {
            gdxScreen?.setFilterEnabled(it)
        }
        // This is subscribed only if the screen already exists when the view is created. Otherwise
        // the buttons keep their layout visibility.
        gdxScreen?.zoomLevel?.observeLiveData(viewLifecycleOwner) {
            applyStonePosition(it)
        }
    }

    override fun onTransitionFinished() {
        super.onTransitionFinished()
        presenter.onScreenClosed()
    }

    fun focusSelected() {
        gdxScreen?.focusOnSelected()
    }

    override fun showReward(state: ExcavationState?) {
        gdxScreen?.dispatchInput(state)
    }

    private fun applySoundEnabled(isEnabled: Boolean) {
        soundBtn.isChecked = isEnabled
    }

    private fun applyStoneVisibility(isVisible: Boolean) {
        if (isVisible) {
            tutorialBg.show()
            tutorialText.show()
        } else {
            tutorialBg.hide()
            tutorialText.hide()
        }
    }

    /**
     * Shows only the button that brings the camera back: Bottom shows upBtn, Top shows downBtn,
     * and Middle hides both. INVISIBLE keeps their layout space.
     */
    private fun applyStonePosition(it: VerticalZone) {
        val upVisibility = when (it) {
            VerticalZone.Middle, VerticalZone.Top -> View.INVISIBLE
            VerticalZone.Bottom -> View.VISIBLE
        }
        val downVisibility = when (it) {
            VerticalZone.Middle, VerticalZone.Bottom -> View.INVISIBLE
            VerticalZone.Top -> View.VISIBLE
        }
        // Must run before the visibility changes so the transition captures the start state and
        // animates the change.
        TransitionManager.beginDelayedTransition(scrollContainer, AutoTransition())
        upBtn.visibility = upVisibility
        downBtn.visibility = downVisibility
    }

    /**
     * Set on item selection and consumed by takePendingDialog. A second take returns null.
     */
    private var pendingDialog: BitmapHolder? = null

    // Hands out the pending holder once and clears it.
    fun takePendingDialog(): BitmapHolder? {
        val tmp = pendingDialog
        pendingDialog = null
        return tmp
    }

    fun onTreasureClick(treasure: Treasure) {
        presenter.onTreasureDownloaded(treasure)
    }
}
