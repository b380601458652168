/*
 * Shows a treasure card for a gallery item and animates its icon floating up and down; the item's
 * data comes from the parent GalleryFragment. The item's loaded flag picks both the text shown and
 * what the OK button does: share the treasure through the gallery, or move the gallery focus to
 * the selected item. The float animation is created with the view, paused in onStop, resumed in
 * onStart and cancelled with the view. Closing the dialog reports an event to the campaign
 * handler.
 */
package app.ui.dialog

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.os.Bundle
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import app.campaign.CampaignHandler as GandalfEventHandler
import app.campaign.GameEvent
import app.dialogs.BaseTemplateDialog
import app.gallery.preview.BitmapHolder
import app.gallery.view.GalleryFragment
import app.gdx.util.getStringResource
import com.digger.pixel3d.game.R.id as ViewIds
import app.scopes.ActivityScopes
import app.util.dpToPx
import com.digger.pixel3d.game.R

class TreasureDialog : BaseTemplateDialog() {

    private var animator: ValueAnimator? = null
    private val activityScope = ActivityScopes.getActivityScopeOf(this)

    private val gandalfEventHandler: GandalfEventHandler by lazy {
        activityScope.get<GandalfEventHandler>()
    }

    /**
     * This is lazy, so the parent is asked only once and onViewCreated and onOkClicked reuse the
     * same holder. It is null when the parent is not a GalleryFragment or returns null.
     */
    private val treasureData: BitmapHolder? by lazy {
        (parentFragment as? GalleryFragment)?.takePendingDialog()
    }

    override fun getBackgroundResId(): Int = 0

    override fun getTitleBackgroundRes(): Int = R.drawable.plate_mission_complete

    override fun getTopLayoutRes(): Int = R.layout.view_dialog_top_treasure

    private fun startFloatAnimation() {
        val pixelShift = dpToPx(15.0f)
        // ofFloat with a single value animates from the current translation to 15 dp. With REVERSE
        // and INFINITE repeats, the icon moves down over 3 s and back up over 3 s, one 6 s cycle
        // that runs forever.
        animator = ObjectAnimator.ofFloat(requireView().findViewById<ImageView>(ViewIds.icon), View.TRANSLATION_Y, pixelShift).apply {
            duration = 3000
            interpolator = LinearInterpolator()
            repeatMode = ValueAnimator.REVERSE
            repeatCount = ValueAnimator.INFINITE
        }
        animator?.start()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        cancelAnimation()
    }

    override fun onStart() {
        super.onStart()
        // onViewCreated runs before the first onStart, so the animator is already running and this
        // resume has no effect then. It matters only after onStop has paused the animator.
        resumeAnimation()
    }

    override fun onStop() {
        super.onStop()
        pauseAnimation()
    }

    private fun cancelAnimation() {
        animator?.cancel()
    }

    private fun resumeAnimation() {
        animator?.resume()
    }

    private fun pauseAnimation() {
        animator?.pause()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Without data there is nothing to show, so the dialog closes. The allowing-state-loss
        // variant avoids an exception if the fragment's state was already saved.
        if (treasureData == null) {
            dismissAllowingStateLoss()
            return
        }

        val stone = treasureData!!.source

        if (treasureData!!.loaded) {
            requireView().findViewById<TextView>(ViewIds.title).text = activity!!.getStringResource(stone.titleKey)
            requireView().findViewById<TextView>(ViewIds.message).text = activity!!.getStringResource(stone.storyKey)
            requireView().findViewById<TextView>(ViewIds.okBtn).setText(R.string.share)
        } else {
            requireView().findViewById<TextView>(ViewIds.title).setText(R.string.popup_treasure_early_to_share_title)
            requireView().findViewById<TextView>(ViewIds.message).setText(R.string.popup_treasure_early_to_share_subtitle)
            requireView().findViewById<TextView>(ViewIds.okBtn).setText(R.string.button_dig_up)
        }

        requireView().findViewById<ImageView>(ViewIds.icon).setImageBitmap(treasureData!!.bitmap)
        startFloatAnimation()
    }

    override fun onCloseClicked() {
        super.onCloseClicked()

        gandalfEventHandler.handleEvent(GameEvent.TreasurePopupClosed)
    }

    override fun onOkClicked() {
        super.onOkClicked()

        if (parentFragment is GalleryFragment) {
            val gallery = parentFragment as GalleryFragment

            treasureData?.let {
                if (it.loaded) {
                    gallery.onTreasureClick(it.source)
                } else {
                    gallery.focusSelected()
                }
            }
        }
    }

    companion object {

        fun show(fm: FragmentManager) {
            val tag = "TreasureDialog"

            if (fm.findFragmentByTag(tag) != null) {
                return
            }

            val dialog = TreasureDialog()
            dialog.show(fm, tag)
        }
    }
}
