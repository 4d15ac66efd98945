package com.talrerel.osmose.android.activities.fragments.visualization

import app.ar.visualization.VisualizationScreen
import app.controller2.AppController

object ApplyPaddingsAction : (VisualizationScreen) -> Unit {
    override fun invoke(screen: VisualizationScreen) {
        // Feeds the reference model's horizontal and vertical insets to the screen, horizontal
        // first, read fresh on each call.
        screen.onDistanceFeedback(
            AppController.apiClient.referenceModel.horizontalInset,
            AppController.apiClient.referenceModel.verticalInset
        )
    }
}
