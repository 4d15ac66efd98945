/*
 * Runs the button animation with a single editor-mode action, which applies the layout animation.
 * It animates unless the mode is INSTANT, then sets the fragment's pending-launch pair back to
 * false and null.
 */
package com.talrerel.osmose.android.activities.fragments.visualization

import app.ar.visualization.EditorModeAction
import app.ar.visualization.VisualizationScreen
import app.configurator.buttons.ButtonsAnimation
import app.catalog.actions.AnimationMode

/**
 * Builds the four edge menus for the current mode, then brings the button containers back in
 * ([mode] INSTANT puts them in place without animation) and clears the pending launch of
 * [fragment].
 */
class AnimateButtonsTransition(
    val fragment: VisualizationMainFragment,
    val mode: AnimationMode,
) : (VisualizationScreen, () -> Unit) -> Unit {
    /**
     * defaultValue is not used on this path.
     */
    override fun invoke(screen: VisualizationScreen, defaultValue: () -> Unit) {
        val instant = mode == AnimationMode.INSTANT
        ButtonsAnimation(screen.buttonManager, screen.buttonContainers, !instant, arrayOf(
            EditorModeAction(screen) { ApplyButtonLayoutAnimation(instant).invoke(screen) },
        )).invoke()
        // The pair returns to false and null, which undoes what OnReadyAction and
        // MarkReadyWithBundle set.
        fragment.viewInitializationPending.first = false
        fragment.viewInitializationPending.second = null
    }
}
