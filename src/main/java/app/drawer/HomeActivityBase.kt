/*
 * Sets up the home screen shared by its landscape and portrait activities. It adds the home
 * placements to the drawer keys, installs the home fragment once, and adds toolbar entries for
 * help and video according to resource flags. Start, resume and menu clicks hook in the current
 * navigation item, analytics, pending error reports and the help and video keys.
 */
package app.drawer

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import com.talrerel.osmose.android.activities.HomeActivityLandscape
import com.talrerel.osmose.android.activities.HomeActivityPortrait
import com.talrerel.osmose.android.activities.fragments.home.HomeFragment
import app.controller.HomeScreen as HomeController
import app.controller.NavigationScreen.ScreenPlacement
import com.talrerel.osmose.android.util.videoplayer.VideoPlayer
import com.talrerel.osmose.android.jcbordelet.R
import app.analytics.AnalyticsTracker
import app.catalog.actions.BugReportHelper
import app.configurator3.getFlavorString
import d.a.a.a.o.model.NavigationItem

/**
 * Base class of the home screen activities.
 */
abstract class HomeActivityBase : BaseActivity() {

    /**
     * An extra drawer item press is forwarded as back to the controller registered under HOME; the
     * cast throws if something of another type is registered there.
     */
    override fun onDrawerItemExtra() {
        (getRegisteredItem(ScreenPlacement.HOME) as HomeController).onBack()
    }

    override fun getDrawerKeys(): MutableList<ScreenPlacement> {
        val list = super.getDrawerKeys()
        list.add(ScreenPlacement.HOME)
        list.add(ScreenPlacement.CATALOG_IN_HOME_PRIMARY)
        list.add(ScreenPlacement.CATALOG_IN_HOME_SECONDARY)
        return list
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = ""

        val backTitle = getFlavorString(this, R.string.back)
        toolbarManager?.let { it.applyTitle(backTitle, it.openedState) }
        // The tag check keeps a fragment restored after recreation, instead of stacking a second
        // home fragment on top of it.
        if (supportFragmentManager.findFragmentByTag("HomeFragmentTag") == null) {
            replaceContentFragment(HomeFragment(), "HomeFragmentTag")
        }
        if (!resources.getBoolean(R.bool.disable_app_navigation_help)) {
            inflateToolbarMenu(R.menu.home_help)
        }
        // The video entry needs both the flag and a video found by the player.
        if (resources.getBoolean(R.bool.video_link_in_toolbar) && VideoPlayer.findVideo(this) != null) {
            inflateToolbarMenu(R.menu.home_video)
        }
    }

    override fun onMenuItemClick(item: MenuItem): Boolean = when (item.itemId) {
        R.id.menu_open_help -> {
            // The result of isKeyHandled is ignored; returning true marks the click as consumed.
            isKeyHandled("HOME_SCREEN_CATALOG_ID")
            true
        }
        R.id.menu_open_video -> {
            isKeyHandled("HOME_SCREEN_VIDEO_ID")
            true
        }
        else -> {
            super.onMenuItemClick(item)
        }
    }

    override fun onResume() {
        super.onResume()
        AnalyticsTracker.reportEvent(AnalyticsTracker.Screen.HOME)

        BugReportHelper.reportPendingErrors(subscriptions, this::showError, null, this)
    }

    override fun onStart() {
        // Marks HOME as the current navigation item before the base start logic runs.
        updateCurrentNavigationItem(NavigationItem.findByType(NavigationItem.ItemType.HOME))

        super.onStart()
    }

    companion object {
        @JvmStatic
        fun homeIntent(parent: Activity): Intent {
            // Example: is_tablet true yields an intent for the landscape activity, and false
            // yields one for the portrait activity.
            return Intent(parent, if (parent.resources.getBoolean(R.bool.is_tablet)) HomeActivityLandscape::class.java
            else HomeActivityPortrait::class.java)
        }
    }
}
