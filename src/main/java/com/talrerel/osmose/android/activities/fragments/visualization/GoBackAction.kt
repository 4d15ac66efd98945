/*
 * Casts the screen's context to an Activity and calls onBackPressed on it; a context that isn't an
 * Activity makes the cast throw.
 */
package com.talrerel.osmose.android.activities.fragments.visualization

import android.app.Activity
import app.ar.visualization.VisualizationScreen

/**
 * Goes back as the back key does, so the activity's listeners may take it first.
 */
object GoBackAction : (VisualizationScreen) -> Unit {
    override fun invoke(screen: VisualizationScreen) {
        (screen.context as Activity).onBackPressed()
    }
}
