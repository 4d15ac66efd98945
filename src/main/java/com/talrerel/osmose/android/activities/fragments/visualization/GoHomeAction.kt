/*
 * Starts the home intent with CLEAR_TOP, then finishes the activity the screen's context belongs
 * to.
 */
package com.talrerel.osmose.android.activities.fragments.visualization

import android.app.Activity
import android.content.Intent
import androidx.fragment.app.FragmentManager
import app.ar.visualization.VisualizationScreen
import app.drawer.HomeActivityBase

/**
 * Leaves the configurator for the home screen (the screen's views are inflated in the activity's
 * context).
 */
object GoHomeAction : (VisualizationScreen, FragmentManager) -> Unit {
    override fun invoke(screen: VisualizationScreen, childFragmentManager: FragmentManager) {
        val activity = screen.context as Activity
        // With CLEAR_TOP, an existing home instance in this task is brought forward and the
        // activities above it are closed, so no second one is stacked on top.
        activity.startActivity(
            HomeActivityBase.homeIntent(activity).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP),
        )
        // The activity is finished after the start call, so this screen closes even when nothing
        // was cleared.
        activity.finish()
    }
}
