/*
 * Runnable that calls the fragment's own onPause or onResume, picked by pause, but only once the
 * fragment reports started.
 */
package com.talrerel.osmose.android.activities.fragments.visualization

import androidx.fragment.app.Fragment
import app.ar.visualization.Visualization3DFragment

/**
 * Pauses or resumes the fragment if it has been started
 */
class PauseOrResumeFragmentRunnable(
    val fragment: Fragment,
    parentFragment: VisualizationMainFragment,
    val pause: Boolean
) : Runnable {

    override fun run() {
        // The cast throws ClassCastException if fragment is not a Visualization3DFragment; when it
        // is not started, nothing happens.
        if ((fragment as Visualization3DFragment).started) {
            if (pause) {
                fragment.onPause()
            } else {
                fragment.onResume()
            }
        }
    }
}
