/*
 * Hosts the saved-projects fragment inside the drawer activity. It adds its own placement to the
 * inherited drawer keys and attaches the fragment once, under a fixed tag. It marks the projects
 * drawer entry as current before the base start logic runs, and reports the projects screen to
 * analytics on every resume.
 */
package com.talrerel.osmose.android.activities

import android.os.Bundle
import app.analytics.AnalyticsTracker
import app.controller.NavigationScreen
import app.drawer.BaseActivity
import d.a.a.a.o.model.NavigationItem
import com.talrerel.osmose.android.activities.fragments.projects.ProjectFragment

/**
 * Fullscreen list of the saved projects.
 */
class ProjectsActivity : BaseActivity() {

    override fun getDrawerKeys(): MutableList<NavigationScreen.ScreenPlacement> {
        // Works on a copy of the inherited keys, so the base list is left as it was; the projects
        // placement goes last.
        val list = super.getDrawerKeys().toMutableList()
        list.add(NavigationScreen.ScreenPlacement.PROJECTS_IN_ACTIVITY)
        return list
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // After recreation the tagged fragment has already been restored, so a new one is built
        // only on a first launch.
        if (supportFragmentManager.findFragmentByTag("ProjectFragmentTag") == null) {
            replaceContentFragment(
                ProjectFragment.newInstance(NavigationScreen.ScreenPlacement.PROJECTS_IN_ACTIVITY),
                "ProjectFragmentTag"
            )
        }
    }

    override fun onResume() {
        super.onResume()
        AnalyticsTracker.reportEvent(AnalyticsTracker.Screen.PROJECTS)
    }

    override fun onStart() {
        // Assigned before super.onStart(), so the value is already in place while the base class's
        // onStart runs.
        currentNavigationItem = NavigationItem.findByType(NavigationItem.ItemType.PROJECTS)
        super.onStart()
    }
}
