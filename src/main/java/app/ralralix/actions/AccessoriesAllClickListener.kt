/*
 * Click handler that, inside the fragment's runWithView block, sends the all-accessories
 * screenshots action to AppController's action listener; the clicked view is never read.
 */
package app.ralralix.actions

import android.view.View
import app.controller2.AppController
import app.view.ActionListener
import com.talrerel.osmose.android.activities.fragments.RalralixFragment

internal class AccessoriesAllClickListener(private val fragment: RalralixFragment) :
    View.OnClickListener {
    override fun onClick(view: View) {
        fragment.runWithView {
            AppController.actionListener()
                .onAction(ActionListener.Action.RALRALIX_SCREENSHOTS_ACCESSORIES_ALL)
        }
    }
}
