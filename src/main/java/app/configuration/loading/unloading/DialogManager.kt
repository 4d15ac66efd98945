package app.configuration.loading.unloading

import com.talrerel.osmose.core.model.enums.enums_3d.Mode3d
import app.common.function.Action
import app.controller2.AppController
import app.dorraren.ConfiguratorController
import app.dorraren.ControllerHolder
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentSkipListSet

/**
 * Tracks open dialogs with a use count per type, so a dialog opened several times closes only
 * after the same number of releases.
 */
class DialogManager : ControllerHolder() {

    val openDialogs = ConcurrentSkipListSet<DialogType>()
    val dialogCounts = ConcurrentHashMap<DialogType, Int>()
    val lock = Object()
    /**
     * While not ready, closing only sets deferred and no dialog is released.
     */
    var ready = false
    var deferred = false
    var arHelpShown = true

    /** When the rating pop-up was last opened (epoch ms); null while it has not been. */
    private var lastRatingPopUpTime: Long? = null

    fun lastRatingPopUpTime(): Long? = lastRatingPopUpTime

    /**
     * Open dialog matching given type and execute callback.
     *
     * @param type Type of dialog to open.
     * @param callback Callback, can be null.
     */
    fun openDialog(type: DialogType, callback: Action?) {

        synchronized(lock) {
            if (type == DialogType.RATING) {
                lastRatingPopUpTime = System.currentTimeMillis()
            }
            withController(OpenDialogTask(type, callback))
        }
    }

    fun closeAllDialogs() {
        openDialogs.forEach {
            closeDialog(it)
        }
    }

    /**
     * Open the right dialog for the given Mode3D.
     *
     * @param mode Mode to open for.
     * @param callback Callback.
     */
    fun openForMode(mode: Mode3d, callback: Action?) {

        // Camera modes show the AR help loading dialog only until it has been removed once; after
        // that, the plain loading dialog is used.
        if (arHelpShown && mode.useCamera()) {

            openDialog(DialogType.LOADING_WITH_AR_HELP, callback)
        } else {

            // Clears the loading count before the callback runs, so a reopened loading dialog is
            // created fresh.
            val subject = object : Action {
                override fun call() {
                    synchronized(lock) {

                        dialogCounts.remove(DialogType.LOADING)
                        callback?.call()
                    }
                }
            }
            openDialog(DialogType.LOADING, subject)
        }
    }

    /**
     * Open processing dialog.
     *
     * @param canBeCancelled true if it can be cancelled.
     */
    fun openProcessingDialog(canBeCancelled: Boolean) {

        openDialog(
                if (canBeCancelled) DialogType.PROCESSING_CANCELABLE
                else DialogType.PROCESSING,
                null
        )
    }

    /**
     * Open saving dialog.
     *
     */
    fun openSavingDialog() {

        openDialog(DialogType.SAVING, null)
    }

    /**
     * Check for open dialogs.
     *
     * @return true if one or more dialogs are open.
     */
    fun hasOpenDialogs(): Boolean {

        return !openDialogs.isEmpty()
    }

    /**
     * Restores the first-run state: no dialogs, no counts, AR help shown again.
     */
    override fun reset() {

        openDialogs.clear()
        dialogCounts.clear()
        arHelpShown = true
        deferred = false
        super.reset()
    }

    /**
     * Close the first loading dialog encountered.
     *
     */
    fun closeLoadingDialogs() {
        // The AR help dialog closes only while the store is open; otherwise it stays up and the
        // plain loading dialog is left alone.
        when {

            openDialogs.contains(DialogType.LOADING_WITH_AR_HELP) -> {

                if (AppController.NULL_INSTANCE.appImplementation.isStoreOpen) {

                    closeDialog(DialogType.LOADING_WITH_AR_HELP)
                }
            }
            else -> closeDialog(DialogType.LOADING)
        }
    }

    private inner class OpenDialogTask(
            private val dialog: DialogType,
            private val callback: Action?
    ) : Function1<ConfiguratorController, Unit> {

        override operator fun invoke(controller: ConfiguratorController) {

            // Nothing is opened or counted while a script is running.
            if (controller.scriptRunner.script == null) {

                val currentState = dialogCounts[dialog] ?: 0
                // Only the first open of a type shows a dialog; later opens just raise its count.
                val create = currentState == 0

                dialogCounts[dialog] = currentState + 1

                if (create) {

                    when {
                        // When ready, showing a new dialog releases every other open dialog once
                        // and removes those whose count drops to one or less.
                        ready -> {
                            synchronized(lock) {

                                openDialogs.forEach {

                                    if (it != dialog) {

                                        if (releaseDialog(it)) {

                                            removeDialog(it)
                                        }
                                    }
                                }
                            }
                        }
                        else -> deferred = true
                    }

                    AppController.NULL_INSTANCE
                            .appImplementation
                            .applyShade(dialog,
                                    callback,
                                    withController(LoadedStateFilter) ?: false
                            )
                    openDialogs.add(dialog)
                }
            }
        }
    }

    /**
     * Remove dialog from open dialogs.
     *
     * @param dialog Dialog to release.
     */
    fun removeDialog(dialog: DialogType) {
        // Removing the AR help dialog marks it as seen, so later camera modes fall back to the
        // plain loading dialog.
        if (dialog == DialogType.LOADING_WITH_AR_HELP) {
            arHelpShown = false
        }
        AppController.NULL_INSTANCE.appImplementation.registerCallback(dialog)
        dialogCounts.remove(dialog)
        openDialogs.remove(dialog)
    }

    /**
     * Decrease use count for given dialog.
     *
     * @param dialog [DialogType] to release.
     * @return true if null or only one remaining.
     */
    fun releaseDialog(dialog: DialogType): Boolean {

        val current = dialogCounts[dialog] ?: 0

        // Returns true when the count was one, zero or missing, meaning the dialog should go; the
        // count is removed once it would reach zero.
        val relevant = current <= 1
        val newCount = current - 1

        if (newCount > 0) {

            dialogCounts[dialog] = newCount
        } else {

            dialogCounts.remove(dialog)
        }
        return relevant
    }

    /**
     * Hide dialog matching given type.
     *
     * @param dialogType Type of dialog to hide.
     */
    fun closeDialog(dialogType: DialogType) {
        when {

            ready -> synchronized(lock) {

                withController(CloseDialogTask(dialogType))
            }
            else -> deferred = true
        }
    }

    private inner class CloseDialogTask(
            private val dialogType: DialogType
    ) : Function1<ConfiguratorController, Unit> {

        override operator fun invoke(controller: ConfiguratorController) {

            val script = controller.scriptRunner.script

            // Releasing is skipped while a script runs, so counts are not lowered then.
            if (script == null && releaseDialog(dialogType)) {

                removeDialog(dialogType)
            }
        }
    }

    enum class DialogType {
        CAPTURE,
        LOADING,
        LOADING_WITH_AR_HELP,
        MAXIMUM_CONFIG_REACHED,
        PRICE_DETAILS,
        PROCESSING,
        PROCESSING_CANCELABLE,
        PROJECT_NEEDS_CREATION,
        PROJECT_NEEDS_SAVING,
        PROJECT_SAVED,
        RATING,
        SAVING,
        SCREENSHOT,
        WHITE_PAGE_PHOTO
    }
}
