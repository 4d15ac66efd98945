/*
 * Builds and shows the dialog for one dialog type, or starts the AR loading help, but only while
 * the overlay is visible. The type is first normalised: with AR Core flagged available in
 * preferences, the AR-help loading type becomes the plain loading dialog, the same substitution
 * DismissDialogAction makes, so both act on one target. Each branch picks a dialog class, its
 * texts and any confirm action, and sets two flags read after the when: whether the user may
 * cancel the dialog and whether the dismiss callback is wrapped in ChainedCallback. The dialog is
 * shown under a tag built from the type name, which DismissDialogAction uses to find it again.
 */
package app.cart.controller

import app.ar.visualization.ArHelpRunnable
import app.ar.visualization.ChainedCallback
import app.ar.visualization.DialogClickAction
import app.common.function.Action
import app.configurator3.getFlavorString
import app.configuration.loading.unloading.DialogManager.DialogType
import app.preferences.AppPreferences
import app.quote.sender.ConfirmationDialogFragment
import app.quote.sender.InfoDialog
import app.quote.sender.MessageDialog
import app.quote.sender.RatingDialog
import app.quote.sender.WaitingDialog
import android.os.Bundle
import com.talrerel.osmose.android.jcbordelet.R

/**
 * Displays the dialog matching the given type.
 */
class ShowDialogAction(
    private val owner: ProjectRecapPresenter,
    private val dialogType: DialogType,
    private val onDismiss: Action?
) : () -> Unit {
    override fun invoke() {
        val state = owner.overlayState
        val activity = owner.activity!!
        val parentManager = activity.supportFragmentManager
        var dialogType = this.dialogType
        var action = this.onDismiss

        // With the overlay not visible the request is dropped, not queued, so neither a dialog nor
        // the AR help appears later for it.
        if (!state.visible) {
            return
        }

        // Marks dialogs whose dismiss callback gets wrapped in ChainedCallback; only the info and
        // message dialog branches set it to true, waiting and rating dialogs leave it false.
        var chained = false
        if (dialogType == DialogType.LOADING_WITH_AR_HELP && AppPreferences.getBoolean(activity, "IS_AR_CORE_AVAILABLE")) {
            dialogType = DialogType.LOADING
        }

        // Show the AR loading help instead of a dialog.
        if (dialogType == DialogType.LOADING_WITH_AR_HELP) {
            // The container must exist here and a missing one throws, while dismissal tolerates
            // null; posting runs the help on the container's next UI pass rather than inside this
            // call.
            val outerViewGroup = state.views.container!!
            outerViewGroup.post(ArHelpRunnable(state, activity))

            return
        }

        var dialog: ConfirmationDialogFragment? = null
        // Becomes the dialog's isCancelable: it stays true for the info and message dialogs, while
        // every waiting dialog and the rating dialog set it to false.
        var settable = true
        when (dialogType) {
            DialogType.SCREENSHOT -> {
                dialog =
                    WaitingDialog
                        .newInstance(
                            title = activity.getFlavorString(R.string.screen_shot),
                            message = activity.getFlavorString(R.string.please_wait)
                        )
                settable = false
            }
            DialogType.LOADING -> {
                dialog =
                    WaitingDialog
                        .newInstance(
                            title = activity.getFlavorString(R.string.loading),
                            message = activity.getFlavorString(R.string.please_wait)
                        )
                settable = false
            }
            DialogType.MAXIMUM_CONFIG_REACHED -> {
                dialog =
                    InfoDialog
                        .newInstance(
                            title = activity.getFlavorString(R.string.warning),
                            message = activity.getFlavorString(R.string.sentence_furniture_limit),
                            positiveText = activity.getFlavorString(android.R.string.ok)
                        )
                // Unlike PRICE_DETAILS, this info dialog also carries a confirm action.
                dialog.onConfirm = DefaultConfirmAction.FURNITURE_LIMIT
                chained = true
            }
            DialogType.PRICE_DETAILS -> {
                dialog =
                    InfoDialog
                        .newInstance(
                            title = activity.getFlavorString(R.string.price),
                            message = activity.getFlavorString(R.string.sentence_price_info),
                            positiveText = activity.getFlavorString(android.R.string.ok)
                        )
                chained = true
            }
            DialogType.PROCESSING -> {
                dialog =
                    WaitingDialog
                        .newInstance(
                            title = activity.getFlavorString(R.string.processing),
                            message = activity.getFlavorString(R.string.please_wait)
                        )
                settable = false
            }
            DialogType.PROCESSING_CANCELABLE -> {
                dialog =
                    WaitingDialog
                        .newInstanceWithCancelable(title = activity.getFlavorString(R.string.processing),
                            message = activity.getFlavorString(R.string.please_wait),
                            cancelable = true)
                // The factory receives cancelable = true, yet isCancelable itself is set to false
                // after the when, like the other waiting dialogs.
                settable = false
            }
            DialogType.PROJECT_NEEDS_CREATION -> {
                dialog =
                    MessageDialog
                        .Factory
                        .newInstance(destructiveMode = false,
                            title = activity.getFlavorString(R.string.project),
                            message = activity.getFlavorString(R.string.sentence_project_needs_creation),
                            positiveText = activity.getFlavorString(R.string.save),
                            negativeText = activity.getFlavorString(R.string.close))
                // ProjectSaveAction gets 0 here and 1 for PROJECT_NEEDS_SAVING; the two branches
                // differ only in that number and the message text.
                dialog.onConfirm = ProjectSaveAction(0, activity)
                chained = true
            }
            DialogType.PROJECT_NEEDS_SAVING -> {
                dialog =
                    MessageDialog
                        .Factory
                        .newInstance(destructiveMode = false,
                            title = activity.getFlavorString(R.string.project),
                            message = activity.getFlavorString(R.string.sentence_project_needs_saving),
                            positiveText = activity.getFlavorString(R.string.save),
                            negativeText = activity.getFlavorString(R.string.close))
                dialog.onConfirm = ProjectSaveAction(1, activity)
                chained = true
            }
            DialogType.PROJECT_SAVED -> {
                dialog =
                    InfoDialog
                        .newInstance(
                            title = activity.getFlavorString(R.string.project),
                            message = activity.getFlavorString(R.string.sentence_success_saved),
                            positiveText = activity.getFlavorString(android.R.string.ok)
                        ).also { it.onConfirm = DefaultConfirmAction.PROJECT_SAVED }
                chained = true
            }
            DialogType.RATING -> {
                dialog =
                    RatingDialog()
                        .also { ratingDialog ->
                            // Pass the arguments.
                            val arguments = Bundle()
                            // The rating dialog is built directly, and its cancel button flag
                            // travels in the fragment arguments, which the fragment keeps across
                            // recreation.
                            arguments.putBoolean("CancelButtonKey", false)
                            ratingDialog.arguments = arguments
                        }
                settable = false
            }
            DialogType.SAVING -> {
                dialog =
                    WaitingDialog
                        .newInstance(
                            title = activity.getFlavorString(R.string.saving),
                            message = activity.getFlavorString(R.string.please_wait)
                        )
                settable = false
            }
            DialogType.CAPTURE -> {
                dialog =
                    WaitingDialog
                        .newInstance(
                            title = activity.getFlavorString(R.string.saving_picture),
                            message = activity.getFlavorString(R.string.please_wait)
                        )
                settable = false
            }
            DialogType.WHITE_PAGE_PHOTO -> {
                dialog =
                    WaitingDialog
                        .newInstance(
                            title = activity.getFlavorString(R.string.saving_picture),
                            message = activity.getFlavorString(R.string.please_wait)
                        )
                settable = false
            }
            else ->
                throw IllegalArgumentException("Unsupported dialog type : $dialogType")
        }

        // Applied after the when so each branch only decides the flag; for example LOADING gives
        // false and the user cannot back out of it.
        dialog.isCancelable = settable

        // For chained types the callback is wrapped even when it is null, so action is non-null
        // afterwards and onDismissed is always set for them; for other types it is set only when a
        // callback was supplied.
        if (chained) {
            action = ChainedCallback(action)
        }

        if (action != null) {
            dialog.onDismissed = DialogClickAction(action)
        }

        // The tag is the prefix plus the enum name, for example WaitingDialogTagLOADING, the exact
        // key DismissDialogAction looks up; pending transactions run right after so the fragment
        // is attached before any lookup by that tag.
        dialog.show(parentManager, "WaitingDialogTag" + dialogType.name)

        // Force the fragments to be displayed.
        parentManager.executePendingTransactions()
    }
}
