/*
 * Hosts the bookmarks list fragment inside the drawer activity. It adds its own screen placement
 * to the inherited drawer keys and attaches the fragment once, under a fixed tag. It marks the
 * bookmarks drawer entry as current before the base start logic runs, and reports the screen to
 * analytics on every resume.
 */
package com.talrerel.osmose.android.activities

import android.os.Bundle
import app.analytics.AnalyticsTracker
import app.controller.NavigationScreen
import app.drawer.BaseActivity
import d.a.a.a.o.model.NavigationItem
import com.talrerel.osmose.android.activities.fragments.BaseFragment
import com.talrerel.osmose.android.activities.fragments.BookmarksFragment

/**
 * Fullscreen list of the bookmarked furnitures.
 */
class BookmarksActivity : BaseActivity() {

    override fun getDrawerKeys(): MutableList<NavigationScreen.ScreenPlacement> {
        // Works on a copy of the inherited keys, so the base list is left as it was; the bookmarks
        // placement goes last.
        val list = super.getDrawerKeys().toMutableList()
        list.add(NavigationScreen.ScreenPlacement.BOOKMARKS_IN_ACTIVITY)
        return list
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // After recreation the fragment manager has already restored the tagged fragment, so a new
        // one is built only on a first launch.
        if (supportFragmentManager.findFragmentByTag("BookmarksFragmentTag") == null) {
            replaceContentFragment(BookmarksFragment.newInstance(BaseFragment.OpeningMode.NORMAL), "BookmarksFragmentTag")
        }
    }

    override fun onResume() {
        super.onResume()
        AnalyticsTracker.reportEvent(AnalyticsTracker.Screen.FAVORITE)
    }

    override fun onStart() {
        // Assigned before super.onStart(), so the value is already in place while the base class's
        // onStart runs.
        currentNavigationItem = NavigationItem.findByType(NavigationItem.ItemType.BOOKMARKS)
        super.onStart()
    }
}
