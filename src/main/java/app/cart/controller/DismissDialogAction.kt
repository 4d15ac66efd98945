/*
 * Closes the dialog that ShowDialogAction opened for a dialog type, finding it by the same
 * fragment tag, or fades out the AR loading help image when the type stands for that help. When AR
 * Core is flagged available in preferences, the AR-help loading type falls back to the plain
 * loading dialog, the same substitution made when showing, so both act on the same target.
 */
package app.cart.controller

import android.view.View
import app.ar.visualization.FadeOutRunnable
import app.configuration.loading.unloading.DialogManager.DialogType
import app.preferences.AppPreferences
import app.quote.sender.ConfirmationDialogFragment
import com.talrerel.osmose.android.jcbordelet.R

/**
 * Hides the current dialog.
 */
class DismissDialogAction(private val owner: ProjectRecapPresenter, private val dialogType: DialogType) : () -> Unit {
    override fun invoke() {
        val state = owner.overlayState
        val activity = owner.activity!!
        var dialogType = this.dialogType

        if (dialogType == DialogType.LOADING_WITH_AR_HELP && AppPreferences.getBoolean(activity, "IS_AR_CORE_AVAILABLE")) {
            dialogType = DialogType.LOADING
        }

        // Hide the AR loading help instead of a dialog.
        if (dialogType == DialogType.LOADING_WITH_AR_HELP) {
            val outerViewGroup = state.views.container
            val loadingArHelp = outerViewGroup?.findViewById<View>(R.id.fragment_visualization_help_ar_loadingimage)

            if (loadingArHelp != null) {
                loadingArHelp.post(FadeOutRunnable(outerViewGroup, loadingArHelp))
            }

            return
        }

        // First, check if the dialog is non null by getting a reference on it.
        val dialog =
            activity
                .supportFragmentManager
                .findFragmentByTag("WaitingDialogTag" + dialogType.name) as ConfirmationDialogFragment?

        if (dialog != null) {
            // A resumed dialog is dismissed normally; otherwise the activity state may already be
            // saved, so dismissal allows state loss instead of throwing.
            if (dialog.isResumed) {
                dialog.dismiss()
            } else {
                dialog.dismissAllowingStateLoss()
            }
        }
    }
}
