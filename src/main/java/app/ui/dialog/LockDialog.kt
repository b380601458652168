/*
 * Shows a fixed-content dialog on the shared template that tells the user a stone is unavailable.
 * A companion helper shows it and avoids stacking duplicate copies.
 */
package app.ui.dialog

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import app.dialogs.BaseTemplateDialog
import com.digger.pixel3d.game.R
import com.digger.pixel3d.game.R.id as ViewIds

class LockDialog : BaseTemplateDialog() {

    private var locked = false

    override fun getBackgroundResId(): Int = R.drawable.treasure_back

    override fun shouldShowCloseButton(): Boolean {
        return locked
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // These ids come from the template layout that BaseTemplateDialog inflates. All three
        // views get static resources, so nothing here depends on arguments or saved state.
        requireView().findViewById<ImageView>(ViewIds.icon).setImageResource(R.drawable.sprite_debris_2)
        requireView().findViewById<TextView>(ViewIds.title).setText(R.string.oops)
        requireView().findViewById<TextView>(ViewIds.message).setText(R.string.stone_unavailable_popup_subtitile)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {

        /**
         * Returns early when a fragment with the same tag is already attached to this manager.
         */
        fun show(fm: FragmentManager) {
            val tag = "LockDialog"

            if (fm.findFragmentByTag(tag) != null) {
                return
            }

            val dialog = LockDialog()
            dialog.show(fm, tag)
        }
    }
}
