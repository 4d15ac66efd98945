package app.quote.sender

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.view.Window
import android.view.WindowManager
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import app.configurator2.SubscriptionBag
import com.talrerel.osmose.android.jcbordelet.R
import java.io.Serializable

/**
 * A generic confirmation Dialog Fragment to reuse anywhere.
 * Every button press is reported through onConfirm with the id of the pressed button, before dismissal.
 */
open class ConfirmationDialogFragment : DialogFragment() {

    /**
     * The dialog is shown with the destructive style
     */
    var destructiveMode: Boolean = false
    /**
     * Whether the negative button is shown next to the positive one
     */
    private var cancelable: Boolean = true
    var title: String? = null
    var message: String? = null
    /**
     * The text of the positive button. Won't be displayed if this is null
     */
    var positiveText: String? = null
    var negativeText: String? = null
    var neutralText: String? = null
    /**
     * Called with the pressed button before dismissal
     */
    var onConfirm: ((DialogInterface, Int) -> Unit)? = null
    var onDismissed: ((DialogInterface) -> Unit)? = null

    /**
     * Subscriptions disposed of when the dialog stops
     */
    val requestTracker: SubscriptionBag = SubscriptionBag()

    /**
     * Returns the key that was used to identify the dialog when it was created.
     */
    val dialogKey: Serializable?
        get() = requireArguments().getSerializable("DialogKey")

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        onDismissed?.invoke(dialog)
        onDismissed = NoOpDialogListener
    }

    /**
     * To clear listeners when necessary
     */
    open fun clearListeners() {
        onConfirm = null
        onDismissed = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            destructiveMode = it.getBoolean("DestructiveModeKey", false)
            cancelable = it.getBoolean("CancelButtonKey", true)
            title = it.getString("TitleKey", null)
            message = it.getString("MessageKey", null)
            positiveText = it.getString("PositiveTextKey", null)
            // When the key is missing, the negative button falls back to the platform "Cancel"
            // label rather than staying null.
            negativeText = it.getString("NegativeTextKey", getString(android.R.string.cancel))
            neutralText = it.getString("NeutralTextKey", null)
        } ?: run {
            negativeText = getString(android.R.string.cancel)
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder: AlertDialog.Builder = if (destructiveMode) {
            AlertDialog.Builder(requireActivity(), R.style.TalrerelDestructiveDialog)
        } else {
            AlertDialog.Builder(requireActivity())
        }
        builder.setTitle(title)
        builder.setMessage(message)
        // Negative and neutral buttons are only added when a positive text exists; a dialog with
        // no positive text has no buttons.
        positiveText?.let { text ->
            builder.setPositiveButton(text, null)
            if (cancelable) builder.setNegativeButton(negativeText, null)
            neutralText?.let { neutralText -> builder.setNeutralButton(neutralText, null) }
        }
        configureBuilder(builder)
        val alertDialog = builder.create()
        // not focusable until shown, and keeps the activity's system UI visibility
        alertDialog.window!!.setFlags(
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
        )
        // Copies the activity's system UI visibility so showing the dialog does not change the
        // bars the activity has set.
        alertDialog.window!!.decorView.systemUiVisibility =
            requireActivity().window.decorView.systemUiVisibility
        // getButton returns buttons only once the dialog is shown, so listeners are bound here
        // rather than in onCreateDialog.
        alertDialog.setOnShowListener { dialogInterface ->
            dialog?.window?.let { window -> onAlertDialogShown(window, alertDialog) }
            bindListeners(dialogInterface, alertDialog)
        }
        return alertDialog
    }

    /**
     * To add additional views to the builder
     * @param builder the AlertDialogBuilder to configure
     */
    open fun configureBuilder(builder: AlertDialog.Builder) {}

    private fun bindListeners(dialogInterface: DialogInterface, alertDialog: AlertDialog) {
        alertDialog.getButton(Dialog.BUTTON_POSITIVE)?.setOnClickListener(
            ConfirmationButtonListener(fragment = this, index = Dialog.BUTTON_POSITIVE, dialog = dialogInterface)
        )
        alertDialog.getButton(Dialog.BUTTON_NEUTRAL)?.setOnClickListener(
            ConfirmationButtonListener(fragment = this, index = Dialog.BUTTON_NEUTRAL, dialog = dialogInterface)
        )
        alertDialog.getButton(Dialog.BUTTON_NEGATIVE)?.setOnClickListener(
            ConfirmationButtonListener(fragment = this, index = Dialog.BUTTON_NEGATIVE, dialog = dialogInterface)
        )
    }

    /**
     * Called when the dialog has been shown
     * @param window the window in which the dialog lies
     * @param alertDialog the AlertDialog that has been created, containing all GUI elements of the form
     */
    private fun onAlertDialogShown(window: Window, alertDialog: AlertDialog) {
        // Lifts the not-focusable flag set before show. The new attributes only take effect
        // through updateViewLayout, which is called only while the decor view is attached.
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
        val windowManager: WindowManager = requireActivity().getSystemService(Context.WINDOW_SERVICE) as WindowManager
        if (window.decorView.isAttachedToWindow)
            windowManager.updateViewLayout(window.decorView, window.attributes)
    }

    /**
     * Returning false makes a positive press do nothing: onConfirm is not called and the dialog
     * stays open. Neutral and negative presses are unaffected.
     */
    open fun shouldDismissOnConfirm(): Boolean {
        return true
    }

    override fun onStop() {
        super.onStop()
        // Subscriptions tracked here end every time the dialog stops, not only when it is
        // destroyed.
        requestTracker.disposeAll()
    }

    /**
     * Reports the press through onConfirm first, then dismisses, so the callback still sees a live
     * dialog.
     */
    private class ConfirmationButtonListener(
            private val fragment: ConfirmationDialogFragment,
            private val index: Int,
            private val dialog: DialogInterface) : View.OnClickListener {
        override fun onClick(v: View?) {
            when (index) {
                Dialog.BUTTON_POSITIVE -> {
                    if (fragment.shouldDismissOnConfirm()) {
                        fragment.onConfirm?.invoke(dialog, Dialog.BUTTON_POSITIVE)
                        fragment.dismiss()
                    }
                }
                Dialog.BUTTON_NEUTRAL -> {
                    fragment.onConfirm?.invoke(dialog, Dialog.BUTTON_NEUTRAL)
                    fragment.dismiss()
                }
                Dialog.BUTTON_NEGATIVE -> {
                    fragment.onConfirm?.invoke(dialog, Dialog.BUTTON_NEGATIVE)
                    fragment.dismiss()
                }
            }
        }
    }

    private object NoOpDialogListener : (DialogInterface) -> Unit {
        override fun invoke(dialog: DialogInterface) {}
    }

    companion object {
        const val REQUEST_CODE = 0
    }

}
