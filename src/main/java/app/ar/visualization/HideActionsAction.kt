/*
 * Slides the actions view out toward the bottom and clears the container click listener,
 * clickability and dismiss handler that ShowActionsClickListener installs.
 */
package app.ar.visualization

import android.view.View
import app.catalog.actions.AnimationBuilder
import app.catalog.actions.AnimationType

internal class HideActionsAction(
    private val host: VisualizationScreen.TutorialView,
    private val actions: View,
) : () -> Unit {
    override fun invoke() {
        AnimationBuilder(actions, AnimationType.TO_THE_BOTTOM, null).start()
        host.container.setOnClickListener(null)
        host.container.setClickable(false)
        host.onDismiss = null
    }
}
