/*
 * Handles the toolbar navigation button. Index 0 goes back when the drawer indicator is off and
 * otherwise toggles the start drawer, index 1 only goes back, and any other index throws
 * NullPointerException.
 */
package app.drawer

import android.view.Gravity
import android.view.View

class ToolbarNavigationListener(private val index: Int, private val target: BaseActivity.ToolbarManager) : View.OnClickListener {

    override fun onClick(view: View) {
        if (index != 0) {
            if (index == 1) {
                // Index 1 also requires the activity to be started before going back.
                if (target.activity.isStarted && !target.views.drawerToggle.isDrawerIndicatorEnabled) {
                    target.activity.onBackPressed()
                }
            } else {
                throw NullPointerException()
            }
        } else if (!target.views.drawerToggle.isDrawerIndicatorEnabled) {
            target.activity.onBackPressed()
        } else {
            val drawer = target.activity.drawerManager!!
            if (drawer.drawerViews.drawerLayout.isDrawerOpen(Gravity.START)) {
                drawer.closeDrawer(true)
            } else if (!drawer.activity.isNoAppNavigation()) {
                drawer.drawerViews.drawerLayout.openDrawer(Gravity.START)
            }
        }
    }
}
