package com.talrerel.osmose.android.activities.fragments.visualization

import app.ar.visualization.VisualizationScreen
import app.catalog.actions.AnimationMode

/**
 * Brings the button containers back in ([mode] INSTANT puts them in place without animation) and
 * clears the pending launch of [fragment].
 */
class AnimateButtonsTransition(
    val fragment: VisualizationMainFragment,
    val mode: AnimationMode,
) : (VisualizationScreen, () -> Unit) -> Unit {
    override fun invoke(screen: VisualizationScreen, defaultValue: () -> Unit) {
        ApplyButtonLayoutAnimation(mode == AnimationMode.INSTANT).invoke(screen)
        fragment.viewInitializationPending.first = false
        fragment.viewInitializationPending.second = null
    }
}
