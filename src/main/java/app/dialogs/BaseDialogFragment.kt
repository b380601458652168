/*
 * Provides a base full-screen dialog. onCreate applies the theme and cancelability from
 * overridable hooks, and onCreateView inflates the constructor's layout. Lifecycle callbacks clear
 * the subscriptions held for each stage. enableImmersiveDialog is called on the dialog before the
 * view is built, and disableImmersiveDialog in onStart. show adds the fragment through a
 * transaction that allows state loss, so it can run after state has been saved.
 */
package app.dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.annotation.StyleRes
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import app.common.disableImmersiveDialog
import app.common.enableImmersiveDialog
import com.digger.pixel3d.game.R
import io.reactivex.disposables.CompositeDisposable

abstract class BaseDialogFragment(
    @LayoutRes private val layoutRes: Int
) : DialogFragment() {

    /**
     * Each container has clear() called in its matching callback: onPause, onStop, onDestroyView and
     * onDestroy.
     */
    private val pauseDisposables = CompositeDisposable()
    private val stopDisposables = CompositeDisposable()
    private val viewDisposables = CompositeDisposable()
    private val destroyDisposables = CompositeDisposable()

    /**
     * Default for shouldBeCancelable. Subclasses change it by overriding the method, not this
     * field.
     */
    private val cancelable: Boolean = false

    @StyleRes
    private val themeRes: Int = R.style.FullscreenDialog

    /**
     * Read only once, in onCreate, to set isCancelable; the dialog is not re-read if this changes
     * later.
     */
    open fun shouldBeCancelable(): Boolean {
        return cancelable
    }

    /**
     * Passed to setStyle in onCreate, before any view exists, so overrides must not depend on
     * views.
     */
    @StyleRes
    open fun getThemeRes(): Int {
        return themeRes
    }

    /**
     * Subscriptions added here end in onDestroyView, before releaseViews runs, so they cannot
     * touch released views.
     */
    protected fun getViewDisposables(): CompositeDisposable = viewDisposables

    protected fun getPauseDisposables(): CompositeDisposable = pauseDisposables

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The null-safe chain leaves the animation unset when the fragment has no dialog.
        dialog?.window?.attributes?.windowAnimations = R.style.DialogAnimation
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle must come before the dialog is created, which happens after onCreate; otherwise
        // the theme is ignored.
        setStyle(STYLE_NORMAL, getThemeRes())
        isCancelable = shouldBeCancelable()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        dialog?.enableImmersiveDialog()
        // A layout id of zero or less falls back to the superclass view instead of inflating.
        return if (layoutRes > 0) {
            inflater.inflate(layoutRes, container, false)
        } else {
            super.onCreateView(inflater, container, savedInstanceState)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        destroyDisposables.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        viewDisposables.clear()
        // Clearing comes first so no view subscription can fire while views are being released.
        releaseViews()
    }

    override fun onPause() {
        super.onPause()
        pauseDisposables.clear()
    }

    override fun onStart() {
        super.onStart()
        dialog?.disableImmersiveDialog()
    }

    override fun onStop() {
        super.onStop()
        stopDisposables.clear()
    }

    /**
     * Hook for subclasses to drop view references. It is called from onDestroyView.
     */
    open fun releaseViews() {}

    override fun show(manager: FragmentManager, tag: String?) {
        manager.beginTransaction().run {
            add(this@BaseDialogFragment, tag)
            // Unlike a plain commit, this does not throw after onSaveInstanceState, but the added
            // dialog may be lost if state is restored.
            commitAllowingStateLoss()
        }
    }

}
