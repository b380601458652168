/*
 * Builds dialogs from one shared template. Subclass hooks choose the layouts inflated into its
 * top, content and button areas, plus a title background and an optional background image. The
 * background hook also picks the theme during onCreate: zero keeps the base theme, and any other
 * id switches to a no-dim theme. After the view exists, onViewCreated wires the close button and,
 * if present, the OK button; both dismiss by default.
 */
package app.dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.LayoutRes
import androidx.annotation.StyleRes
import app.common.hide
import app.common.show
import com.obnenor.archeology.view.CloseButtonController
import com.digger.pixel3d.game.R
import com.digger.pixel3d.game.R.id as ViewIds

abstract class BaseTemplateDialog : BaseDialogFragment(R.layout.dialog_template) {

    /**
     * Bound to the lifecycle only when shouldShowCloseButton returns true.
     */
    private val closeButtonController = CloseButtonController()

    @StyleRes
    override fun getThemeRes(): Int {
        // Runs from the base onCreate. Example: the default R.drawable.dialog_back is nonzero, so
        // FullscreenDialog_NoDim is used.
        return if (getBackgroundResId() == 0) {
            super.getThemeRes()
        } else {
            R.style.FullscreenDialog_NoDim
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Safe to force because the base inflates dialog_template, a real layout id greater than
        // zero.
        val root = super.onCreateView(inflater, container, savedInstanceState)!!

        // The template must contain these four ids; a missing one throws at its first use below.
        val background = root.findViewById<ImageView>(R.id.background)

        val title = root.findViewById<View>(R.id.title)
        val top = root.findViewById<ViewGroup>(R.id.top)
        val content = root.findViewById<ViewGroup>(R.id.content)
        val buttons = root.findViewById<ViewGroup>(R.id.buttons)

        // A zero id hides the image view instead of loading a drawable.
        if (getBackgroundResId() == 0) {
            background.hide()
        } else {
            background.setImageResource(getBackgroundResId())
            background.show()
        }

        title.setBackgroundResource(getTitleBackgroundRes())
        // attachToRoot is true, so each chosen layout becomes a child of its container area.
        inflater.inflate(getTopLayoutRes(), top, true)
        inflater.inflate(getContentLayoutRes(), content, true)
        inflater.inflate(getButtonsLayoutRes(), buttons, true)

        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // closeBtn must exist even when this returns false, because the non-null cast below still
        // runs.
        if (shouldShowCloseButton()) {
            closeButtonController.bind(
                findCachedViewById(ViewIds.closeBtn) as ImageButton,
                lifecycle
            )
        }
        (findCachedViewById(ViewIds.closeBtn) as ImageButton).setOnClickListener { onCloseClicked() }
        (findCachedViewById(ViewIds.okBtn) as TextView?)?.run {
            setOnClickListener { onOkClicked() }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The base onDestroyView already called releaseViews, so implementations must tolerate
        // running twice.
        releaseViews()
    }

    /**
     * Searches the current view on each call and returns null once the view is destroyed or the id
     * is absent.
     */
    open fun findCachedViewById(id: Int): View? = view?.findViewById(id)

    open fun onCloseClicked() {
        // Allowing state loss keeps a late click from throwing after state is saved.
        dismissAllowingStateLoss()
    }

    open fun onOkClicked() {
        dismissAllowingStateLoss()
    }

    // Drawable resource id of the title background
    @DrawableRes
    protected open fun getTitleBackgroundRes(): Int {
        return R.drawable.plate_dialog_title
    }

    // Drawable resource id of the dialog background; 0 hides the background view
    @DrawableRes
    protected open fun getBackgroundResId(): Int {
        return R.drawable.dialog_back
    }

    @LayoutRes
    protected open fun getTopLayoutRes(): Int {
        return R.layout.view_dialog_top_default
    }

    @LayoutRes
    protected open fun getContentLayoutRes(): Int {
        return R.layout.view_dialog_content_default
    }

    @LayoutRes
    protected open fun getButtonsLayoutRes(): Int {
        return R.layout.view_dialog_buttons_default
    }

    /**
     * Returning false skips only the controller binding; the close click listener is still
     * attached.
     */
    protected open fun shouldShowCloseButton(): Boolean {
        return true
    }
}
