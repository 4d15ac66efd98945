/*
 * Runnable that, when run, posts to the screen's root view a task that binds a help page through
 * the fragment's withView. A null page makes the binder hide the help.
 */
package app.ar.visualization

import app.catalog.actions.VisualizationHelpLoader

internal class StepHelpPoster(
    val controller: HelpStepHandler,
    val container: VisualizationScreen,
    val step: VisualizationHelpLoader.HelpPage?
) : Runnable {
    override fun run() {
        container.root.post { controller.fragment.withView(StepHelpBinder(controller.fragment, step)) }
    }
}
