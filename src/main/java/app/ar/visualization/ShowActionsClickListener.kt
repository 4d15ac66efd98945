/*
 * On click, slides the actions view in and makes both a tap on the tutorial container and the
 * tutorial's dismiss handler run onShowActions. HideActionsAction clears exactly these two hooks.
 */
package app.ar.visualization

import android.view.View
import app.catalog.actions.AnimationBuilder
import app.catalog.actions.AnimationType

internal class ShowActionsClickListener(
    private val host: VisualizationScreen.TutorialView,
    private val actions: View,
    private val onShowActions: () -> Unit,
) : View.OnClickListener {
    override fun onClick(view: View) {
        AnimationBuilder(actions, AnimationType.FROM_SIDE_VERTICAL, null).start()
        host.container.setOnClickListener {
            onShowActions.invoke()
        }
        host.onDismiss = onShowActions
    }
}
