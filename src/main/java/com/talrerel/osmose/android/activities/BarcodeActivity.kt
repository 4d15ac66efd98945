/*
 * Hosts BarCodeFragment in the content area, adds the BARCODES entry to the drawer keys, and
 * reports the QRCODE screen to analytics on every resume.
 */
package com.talrerel.osmose.android.activities

import android.os.Bundle
import app.analytics.AnalyticsTracker
import app.controller.NavigationScreen
import app.drawer.BaseActivity
import com.talrerel.osmose.android.activities.fragments.BarCodeFragment
import com.talrerel.osmose.android.activities.fragments.BaseFragment

/**
 * Scans a barcode or QR code and opens the link it holds.
 */
class BarcodeActivity : BaseActivity() {

    override fun getDrawerKeys(): MutableList<NavigationScreen.ScreenPlacement> {
        // Works on a copy made by toMutableList, so the parent's list is never changed.
        val list = super.getDrawerKeys().toMutableList()
        list.add(NavigationScreen.ScreenPlacement.BARCODES)
        return list
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // After a configuration change the fragment manager restores the tagged fragment, so a new
        // one is only created when none exists.
        if (supportFragmentManager.findFragmentByTag("BarCodeFragmentTag") == null) {
            replaceContentFragment(
                BarCodeFragment().apply {
                    arguments = Bundle().also {
                        // The opening arguments carry NORMAL mode and the BARCODES placement.
                        BaseFragment.putOpeningArgs(it, BaseFragment.OpeningMode.NORMAL, NavigationScreen.ScreenPlacement.BARCODES)
                    }
                },
                "BarCodeFragmentTag"
            )
        }
    }

    override fun onResume() {
        super.onResume()
        // Called on every resume, so coming back to this screen reports it again.
        AnalyticsTracker.reportEvent(AnalyticsTracker.Screen.QRCODE)
    }
}
