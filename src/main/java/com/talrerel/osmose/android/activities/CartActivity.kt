/*
 * Shows the cart fragment full screen and adds both the cart and sender placements to the
 * inherited drawer keys. The fragment is created once, under a tag, with opening arguments for
 * normal mode and the cart placement. After that step onCreate inflates the toolbar menu, and the
 * menu's empty-cart item reaches back into the tagged fragment's listing screen. Each resume
 * reports the cart screen to analytics, and onStart marks the cart drawer entry as current before
 * the base logic runs.
 */
package com.talrerel.osmose.android.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import app.analytics.AnalyticsTracker
import app.controller.NavigationScreen
import app.drawer.BaseActivity
import d.a.a.a.o.model.NavigationItem
import com.talrerel.osmose.android.activities.fragments.BaseFragment
import com.talrerel.osmose.android.activities.fragments.CartFragment
import com.talrerel.osmose.android.jcbordelet.R

/**
 * Fullscreen cart, from which the quote is sent.
 */
class CartActivity : BaseActivity() {

    override fun getDrawerKeys(): MutableList<NavigationScreen.ScreenPlacement> {
        // Works on a copy of the inherited keys; the cart placement and then the sender placement
        // are appended, in that order.
        val list = super.getDrawerKeys().toMutableList()
        list.add(NavigationScreen.ScreenPlacement.CART_IN_ACTIVITY)
        list.add(NavigationScreen.ScreenPlacement.SENDER_IN_ACTIVITY)
        return list
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only a first launch builds the fragment; after recreation the restored fragment with
        // this tag is reused.
        if (supportFragmentManager.findFragmentByTag("CartFragmentTag") == null) {
            replaceContentFragment(
                CartFragment().apply {
                    arguments = Bundle().also {
                        BaseFragment.putOpeningArgs(it, BaseFragment.OpeningMode.NORMAL, NavigationScreen.ScreenPlacement.CART_IN_ACTIVITY)
                    }
                },
                "CartFragmentTag"
            )
        }
        // Inflated before the fragment's onActivityCreated, which enables the item by the cart's rows.
        inflateToolbarMenu(R.menu.cart_empty)
    }

    /**
     * Returns true when the empty-cart item is handled here; every other item is passed to the
     * base class.
     */
    override fun onMenuItemClick(item: MenuItem): Boolean = when (item.itemId) {
        // Looks up the fragment by the tag used in onCreate and calls hideList on its listing
        // screen, which has to be non-null by the time the item is tapped.
        R.id.menu_empty_cart -> {
            (supportFragmentManager.findFragmentByTag("CartFragmentTag") as CartFragment).listingScreen!!.hideList()
            true
        }
        else -> super.onMenuItemClick(item)
    }

    override fun onResume() {
        super.onResume()
        AnalyticsTracker.reportEvent(AnalyticsTracker.Screen.CART)
    }

    override fun onStart() {
        // Assigned before super.onStart(), so it is already set while the base start runs.
        currentNavigationItem = NavigationItem.findByType(NavigationItem.ItemType.CART)
        super.onStart()
    }

    companion object {
        @JvmStatic
        fun createIntent(context: Context): Intent = Intent(context, CartActivity::class.java)
    }
}
