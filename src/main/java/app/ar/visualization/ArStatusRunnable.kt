/*
 * Picks which tutorial content the host's center view shows for an AR view state, and for two of
 * the states the choice differs between marker-based and markerless sessions. The state is matched
 * by its ordinal, so the mapping depends on the declaration order of ArViewState.
 */
package app.ar.visualization

import android.app.Activity
import app.configuration.loading.unloading.ArConfiguratorController.ArViewState
import app.controller2.AppController

internal class ArStatusRunnable(
    private val host: VisualizationScreen,
    private val state: ArViewState,
    private val activity: Activity,
    private val markerless: Boolean,
) : Runnable {
    override fun run() {
        // Dispatches on the position of the AR state within its enum.
        when (state.ordinal) {
            1 -> {
                host.centerview.showContent(activity, VisualizationScreen.TutorialContent.AR_MARKERLESS_NEEDS_CLICK)
            }
            3 -> {
                host.centerview.showContent(activity, VisualizationScreen.TutorialContent.AR_NEEDS_FURNITURE)
            }
            // In marker mode the host also receives the API client's current distance and
            // orientation state along with the initializing content.
            4 -> {
                if (markerless) {
                    host.centerview.showContent(activity, VisualizationScreen.TutorialContent.AR_MARKERLESS_INIT)
                } else {
                    host.centerview.showContent(activity, VisualizationScreen.TutorialContent.AR_MARKER_INITIALIZING)
                    host.onDistanceFeedback(AppController.apiClient.arState.distance, AppController.apiClient.sceneController().orientationState)
                }
            }
            // Example: with markerless true this shows AR_MARKERLESS_INIT, the same content as
            // ordinal 4; with false it shows AR_MARKER_SEARCH.
            5 -> {
                host.centerview.showContent(
                    activity,
                    if (markerless) VisualizationScreen.TutorialContent.AR_MARKERLESS_INIT else VisualizationScreen.TutorialContent.AR_MARKER_SEARCH
                )
            }
            6 -> {
                host.centerview.showContent(activity, VisualizationScreen.TutorialContent.WHITEPAGE_EDITION_STEP1)
            }
            7 -> {
                host.centerview.showContent(activity, VisualizationScreen.TutorialContent.WHITEPAGE_EDITION_STEP2)
            }
            8 -> {
                host.centerview.showContent(activity, VisualizationScreen.TutorialContent.WHITEPAGE_CAMERA)
            }
            else -> {
                // Ordinals 0 and 2, and any above 8, land here and show EMPTY.
                host.centerview.showContent(activity, VisualizationScreen.TutorialContent.EMPTY)
            }
        }
    }
}
