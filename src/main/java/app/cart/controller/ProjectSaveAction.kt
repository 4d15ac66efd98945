/*
 * Dialog button listener that forwards the positive button to the shared api client as a project
 * action.
 */
package app.cart.controller

import android.content.DialogInterface
import app.controller2.AppController
import app.drawer.BaseActivity
import app.view.ActionListener

/**
 * Save button of the "project needs creation" ([kind] 0) and "project needs saving" ([kind] 1)
 * dialogs shown in [activity]: runs the project menu's create or save action, as its buttons do.
 */
internal class ProjectSaveAction(private val kind: Int, private val activity: BaseActivity) : (DialogInterface, Int) -> Unit {
    override fun invoke(dialog: DialogInterface, which: Int) {
        // Only the positive button acts; every other button returns here without doing anything.
        if (which != DialogInterface.BUTTON_POSITIVE) return
        // E.g. kind 0 sends PROJECT_CREATE, while kind 1 or any other value sends PROJECT_SAVE.
        AppController.getApiClient().onAction(
            if (kind == 0) ActionListener.Action.PROJECT_CREATE else ActionListener.Action.PROJECT_SAVE
        )
    }
}
