/*
 * Keeps a single dialog reference. Each show method first dismisses whatever the dialog field
 * holds, then builds a new non-cancelable dialog and stores it. Close buttons and dismiss
 * listeners set the field back to null, so isShowing reports false once the dialog has gone. Both
 * methods call show() between enableImmersiveDialog and disableImmersiveDialog.
 */
package app.campaign

import android.app.Dialog
import android.graphics.Bitmap
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import app.common.disableImmersiveDialog
import app.common.enableImmersiveDialog
import com.digger.pixel3d.game.R.id as ViewIds
import com.obnenor.gandalf.model.internal.SystemAlertCreative
import com.digger.pixel3d.game.R

class DialogController {
    private var dialog: Dialog? = null

    val isShowing : Boolean
        get() = dialog?.isShowing ?: false

    internal fun showAlert(activity: AppCompatActivity, creative: SystemAlertCreative, onAction: () -> Unit) {
        dialog?.dismiss()
        val builder = AlertDialog.Builder(activity).apply {
            creative.title?.let {
                setTitle(it)
            }
            setMessage(creative.message)
            // The positive button does not clear the field itself; the AlertDialog dismisses on a
            // button press, and the dismiss listener below then clears it.
            setPositiveButton(creative.actionBtn) { _, _ ->
                onAction() }
            setNegativeButton(creative.closeBtn){ dialog, _ ->
                dialog.dismiss()
                this@DialogController.dialog = null
            }
            setOnDismissListener {
                this@DialogController.dialog = null
            }
            setCancelable(false)
        }.create()
        // Both show methods use the same order: enableImmersiveDialog, then show, then
        // disableImmersiveDialog.
        builder.enableImmersiveDialog()
        builder.show()
        builder.disableImmersiveDialog()
        dialog = builder
    }

    fun showImageDialog(activity: AppCompatActivity, bitmap: Bitmap, onImageClick: () -> Unit) {
        dialog?.dismiss()
        // Inside apply, show and dismiss refer to the new Dialog. Dialog has no dialog member, so
        // dialog = null still assigns the controller's field.
        val imageDialog = Dialog(activity).apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setContentView(R.layout.dialog_image_cross_promo)
            setCancelable(false)
            setCanceledOnTouchOutside(false)
            enableImmersiveDialog()
            show()
            findViewById<ImageView>(ViewIds.imageView).setImageBitmap(bitmap)
            findViewById<ImageView>(ViewIds.imageView).setOnClickListener {
                onImageClick()
                dismiss()
                dialog = null
            }
            findViewById<ImageView>(ViewIds.btnClose).setOnClickListener {
                dismiss()
                dialog = null
            }
            setOnDismissListener {
                dialog = null
            }
            // The window is sized after show so it wraps the image layout.
            window?.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT)
            disableImmersiveDialog()
        }
        dialog = imageDialog
    }
}
