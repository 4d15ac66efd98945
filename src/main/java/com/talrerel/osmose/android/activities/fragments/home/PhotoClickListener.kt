package com.talrerel.osmose.android.activities.fragments.home

import android.view.View

/**
 * A tap on the homepage photo, outside its shortcuts, deselects the shown point so an open item
 * popup closes; nothing happens while the fragment has no home controller.
 */
class PhotoClickListener(private val fragment: SlideHomepageFragment) : View.OnClickListener {
    override fun onClick(view: View) {
        fragment.homeController?.selectPoint(null, null)
    }
}
