/*
 * Hosts the settings fragment inside the drawer-based base activity and can open it on an account
 * type chosen by the caller. The companion start function writes that choice as an optional extra,
 * and onCreate reads it back when it builds the fragment. onStart selects the settings navigation
 * item before the base class starts.
 */
package com.talrerel.osmose.android.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import app.drawer.BaseActivity
import d.a.a.a.o.model.NavigationItem
import app.controller.ItemsScreen
import app.controller.NavigationScreen
import app.analytics.AnalyticsTracker
import com.talrerel.osmose.android.activities.fragments.SettingsFragment

class SettingsActivity : BaseActivity() {

    /**
     * Copies the base drawer keys into a new mutable list and appends the in-activity settings
     * placement, so the base class's list is left unchanged.
     */
    override fun getDrawerKeys(): MutableList<NavigationScreen.ScreenPlacement> =
        super.getDrawerKeys().toMutableList().apply {
            add(NavigationScreen.ScreenPlacement.SETTINGS_IN_ACTIVITY)
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The tag check keeps a fragment restored after recreation instead of stacking a second
        // one over it.
        if (supportFragmentManager.findFragmentByTag("SettingsFragmentTag") == null) {
            // This is null when start was called with a null account type, because start then
            // writes no extra.
            val startingAccountType = intent.getSerializableExtra(SETTINGS_START_WITH_MARKER) as ItemsScreen.AccountType?
            replaceContentFragment(
                    SettingsFragment.newInstance(NavigationScreen.ScreenPlacement.SETTINGS_IN_ACTIVITY, startingAccountType),
                    "SettingsFragmentTag"
            )
        }
    }

    override fun onResume() {
        super.onResume()
        AnalyticsTracker.reportEvent(AnalyticsTracker.Screen.SETTINGS)
    }

    override fun onStart() {
        // Assigned before super.onStart(), so whatever the base class does on start already sees
        // the settings item as current.
        currentNavigationItem = NavigationItem.findByType(NavigationItem.ItemType.SETTINGS)
        super.onStart()
    }

    companion object {
        private const val SETTINGS_START_WITH_MARKER = "SettingsSectionMarker"
        fun start(parent: Activity, startWith: ItemsScreen.AccountType?) {
            with(Intent(parent, SettingsActivity::class.java)) {
                startWith?.let { putExtra(SETTINGS_START_WITH_MARKER, it) }
                parent.startActivity(this)
            }
        }
    }
}
