package com.talrerel.osmose.android.activities.fragments.visualization

import app.ar.visualization.VisualizationScreen
import app.controller2.AppController

object ApplyMarginsAction : (VisualizationScreen) -> Unit {
    override fun invoke(screen: VisualizationScreen) {
        // Feeds the AR tracking's distance and orientation feedback to the screen, distance
        // first, read fresh on each call.
        screen.onDistanceFeedback(
            AppController.apiClient.arState.distance,
            AppController.apiClient.sceneController().orientationState
        )
    }
}
