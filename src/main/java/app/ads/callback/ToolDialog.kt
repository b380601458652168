/*
 * Shows an introduction dialog for a tool and records in ToolPrefs that the dialog for that tool
 * was shown. The icon, title and message are then chosen from the tool type. As with
 * BrokenToolDialog, the tool travels as its ordinal under "tool". Calls to show are ignored while
 * a "ToolDialog" fragment exists.
 */
package app.ads.callback

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import app.dialogs.BaseTemplateDialog
import app.tools.ToolPrefs
import app.tools.ToolType
import com.digger.pixel3d.game.R
import org.koin.android.ext.android.inject

class ToolDialog : BaseTemplateDialog() {

    private val toolType by lazy {
        ToolType.values()[arguments!!.getInt("tool")]
    }

    private val toolPrefs: ToolPrefs by inject()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The flag is set as soon as the view is created, so the dialog counts as shown even if it
        // is dismissed at once.
        toolPrefs.dialogShown(toolType).set(true)

        // drawable resource ids of the tool icons
        requireView().findViewById<ImageView>(R.id.icon).setImageResource(
            when (toolType) {
                ToolType.Pickaxe -> 2131165483
                ToolType.Hammer -> 2131165484
                ToolType.Jackhammer -> 2131165485
            }
        )
        requireView().findViewById<TextView>(R.id.title).setText(
            when (toolType) {
                ToolType.Pickaxe -> R.string.tutorial_pickaxe_title
                ToolType.Hammer -> R.string.tutorial_hammer_title
                ToolType.Jackhammer -> R.string.tutorial_jackhammer_title
            }
        )
        requireView().findViewById<TextView>(R.id.message).setText(
            when (toolType) {
                ToolType.Pickaxe -> R.string.tutorial_pickaxe_subtitle
                ToolType.Hammer -> R.string.tutorial_hammer_subtitle
                ToolType.Jackhammer -> R.string.tutorial_jackhammer_subtitle
            }
        )
    }

    override fun getTopLayoutRes() = R.layout.view_dialog_top_new_tool

    /**
     * Returns false so this dialog is built without the close button.
     */
    override fun shouldShowCloseButton(): Boolean = false

    // drawable resource id of the dialog background
    override fun getBackgroundResId(): Int {
        return 2131165529
    }


    override fun onDestroyView() {
        super.onDestroyView()
        releaseViews()
    }

    override fun releaseViews() {
    }

    companion object {

        fun show(manager: FragmentManager, tool: ToolType) {
            // Guard on the fragment tag keeps repeated calls from opening a second dialog.
            if (manager.findFragmentByTag("ToolDialog") != null) return

            ToolDialog().apply {
                arguments = Bundle().apply {
                    putInt("tool", tool.ordinal)
                }
            }.show(manager, "ToolDialog")
        }

    }

}
