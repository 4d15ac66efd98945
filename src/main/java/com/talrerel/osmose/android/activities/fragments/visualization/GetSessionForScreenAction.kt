/*
 * Ignores the screen and returns the API client's current state, taken from the app controller.
 */
package com.talrerel.osmose.android.activities.fragments.visualization

import app.ar.visualization.VisualizationScreen
import app.controller2.AppController

/**
 * Declared to return Any, so callers have to cast the state themselves.
 */
object GetSessionForScreenAction : (VisualizationScreen, () -> Any) -> Any {
    /**
     * The action argument is never called; the result is always the screen's current state,
     * whatever is passed.
     */
    override fun invoke(screen: VisualizationScreen, action: () -> Any): Any {
        return AppController.getApiClient().currentState()
    }
}
