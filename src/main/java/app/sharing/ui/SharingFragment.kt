/*
 * Hosts the sharing screen on top of a RecordingScreen game screen. The screen's frame and stop
 * events go to the activity-scoped RecordingViewModel, while that view model's state and treasure
 * list flow back to both the Android widgets and the game screen. Button clicks go to the
 * presenter. SharingView methods provide a saved-photo toast and a storage permission request.
 * Ribbon visibility changes are animated and also update the content bounds given to the game
 * screen.
 */
package app.sharing.ui

import android.Manifest
import android.graphics.RectF
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import app.scopes.getActivityScopeOf
import app.gdx.util.getStringResource
import app.recorder.RecordingScreen
import app.side.switchmaps.Treasure
import app.util.dpToPx
import com.obnenor.archeology.app.mvp.MvpFragment
import com.digger.pixel3d.game.R
import com.tbruyelle.rxpermissions2.RxPermissions
import app.common.hide
import app.common.observeLiveData
import app.common.show
import androidx.transition.AutoTransition
import androidx.transition.TransitionManager
import kotlinx.android.synthetic.main.fragment_sharing.*
import org.koin.androidx.viewmodel.scope.viewModel

class SharingFragment : MvpFragment<TreasureArgs, RecordingScreen, SharingView, RecordingViewModel>(R.layout.fragment_sharing),
    SharingView {
    @get:JvmName("presenterRef") // the delegate's getter would clash with getPresenter()
    private val presenter by getActivityScopeOf().viewModel<RecordingViewModel>(this)

    override fun getPresenter() = presenter
    /**
     * Parsed once, on first access; arguments!! throws if the fragment was created without
     * arguments.
     */
    val params by lazy { TreasureArgs.fromBundle(arguments!!) }

    override fun createParams() = params
    private val rxPermissions by lazy { RxPermissions(this) }

    // a game screen: GameScreenFragment attaches the banner to its bannerContainer
    override val isGdxRequired = true

    /**
     * Both observers use the fragment itself as owner, not viewLifecycleOwner, so they stay
     * registered while the view is destroyed and recreated.
     */
    override fun createScreen(params: TreasureArgs): RecordingScreen {
        val screen = RecordingScreen(params)
        // Bounds are recomputed from the current layout before each frame event is passed to the
        // presenter.
        screen.frameEvents.observeLiveData(this) {
            computeContentBounds()
            presenter.onRecordingFinished(it)
        }

        screen.stopEvents.observeLiveData(this) {
            presenter.finishRecording()
        }

        return screen
    }

    /**
     * RxPermissions emits true only when the permission is granted.
     */
    override fun requestStoragePermission() = rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        closeBtn.setOnClickListener { router.onBackPressed() }
        replayBtn.setOnClickListener { presenter.startPlayback() }
        saveBtn.setOnClickListener { presenter.saveVideo() }
        // The share calls need the hosting activity, so the fragment must be attached when they
        // are clicked.
        facebookBtn.setOnClickListener { presenter.shareToFacebook(activity!!) }
        instagramBtn.setOnClickListener { presenter.shareToInstagram(activity!!) }
        otherBtn.setOnClickListener { presenter.shareToOther(activity!!) }

        // The view is the owner here, so a recreated view gets the current state applied again.
        presenter.stateLiveData.observeLiveData(viewLifecycleOwner) { applyState(it) }

        // One treasure list drives both the text views and the items the game screen shows.
        presenter.treasures.observeLiveData(viewLifecycleOwner) { treasures ->
            showItemInfo(treasures)
            gdxScreen?.setItems(treasures)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun showPhotoSaved(album: String) {
        val photoSaved = resources.getString(R.string.share_photo_saved, album)
        Toast.makeText(activity, photoSaved, Toast.LENGTH_SHORT).show()
    }

    /**
     * Idle shows the ribbon group and the replay button, Playback shows only the ribbon group, and
     * every other state hides both.
     */
    private fun applyState(state: StateChange) {
        gdxScreen?.setState(state)

        val showView = state.state == RecordingState.Idle || state.state == RecordingState.Playback
        val showReplayButton = state.state == RecordingState.Idle
        setRibbonVisible(showView)
        setReplayButtonShown(showReplayButton)
    }

    private fun showItemInfo(treasures: List<Treasure>) {
        // Only the first treasure's texts are shown; first() throws NoSuchElementException on an
        // empty list.
        val treasure = treasures.first()
        ribbon.text = activity!!.getStringResource(treasure.titleKey)
        message.text = activity!!.getStringResource(treasure.storyKey)
    }

    private fun setReplayButtonShown(shown: Boolean) {
        if (shown) {
            replayBtn.show()
        } else {
            replayBtn.hide()
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the hidden views' layout space.
     */
    private fun setRibbonVisible(visible: Boolean) {
        val visibility = if (visible) {
            View.VISIBLE
        } else {
            View.INVISIBLE
        }

        // Unchanged visibility returns early, skipping the transparent-region request and the
        // transition.
        if (visibility == ribbon.visibility) return

        view?.parent?.requestTransparentRegion(view)

        // The cast requires the fragment's root view to be a ViewGroup.
        val viewGroup = view as ViewGroup
        // beginDelayedTransition must come before the visibility assignments, since it animates
        // only the changes made after it.
        TransitionManager.beginDelayedTransition(viewGroup, AutoTransition())

        ribbon.visibility = visibility
        message.visibility = visibility
        saveBlock.visibility = visibility
        facebookBlock.visibility = visibility
        instagramBlock.visibility = visibility
        otherBlock.visibility = visibility
    }

    /**
     * With a 16dp margin of 48px, a width of 1080, title.bottom of 200 and replayBtn.top of 1500,
     * the bounds are RectF(48, 248, 1032, 1452).
     */
    private fun computeContentBounds() {
        // Adding 0f turns the Int pixel value into the Float that RectF expects.
        val left = dpToPx(16) + 0f
        val top = title.bottom + dpToPx(16)
        val right = view!!.width - dpToPx(16)
        val bottom = replayBtn.top - dpToPx(16)

        val bounds = RectF(left, top.toFloat(), right.toFloat(), bottom.toFloat())
        gdxScreen?.setViewBounds(bounds)
    }
}
