/*
 * Click handler that ignores the clicked view and only raises one action through the app
 * controller's shared action listener.
 */
package app.ralralix.actions

import android.view.View
import app.controller2.AppController
import app.view.ActionListener
import com.talrerel.osmose.android.activities.fragments.RalralixFragment

/**
 * Forwards the click as the tools-opening action, wrapped in fragment.runWithView like the other
 * ralralix listeners.
 */
internal class ToolsCloseClickListener(private val fragment: RalralixFragment) :
    View.OnClickListener {
    override fun onClick(view: View) {
        // The action is sent only from inside runWithView's block.
        fragment.runWithView {
            AppController.actionListener()
                .onAction(ActionListener.Action.RALRALIX_TOOLS_OPENING)
        }
    }
}
