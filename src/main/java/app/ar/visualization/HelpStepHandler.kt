/*
 * Advances the visualization help by one page per call. It works out the next page index from the
 * current step and gives the loader the buttons that can be pointed at. StepHelpPoster then shows
 * the page, or hides the help when there is none. The companion is the resume hook.
 */
package app.ar.visualization

import app.catalog.actions.VisualizationHelpLoader
import com.talrerel.osmose.android.activities.fragments.visualization.VisualizationMainFragment

/**
 * Loads the help page that follows [step] (the first page when [step] is null) and shows it;
 * past the last page the loader gives null, and the help is hidden.
 */
internal class HelpStepHandler(
    val fragment: VisualizationMainFragment,
    val step: VisualizationHelpLoader.HelpPage?,
) : (VisualizationScreen) -> Unit {
    override fun invoke(screen: VisualizationScreen) {
        // Example: a null step asks for page 0, and a step with index 2 asks for page 3.
        val next = VisualizationHelpLoader().loadPage(screen.context, if (step == null) 0 else step.index + 1) {
            // Only the buttons laid out on the screen's edges can be pointed at (the bubble's arrow looks them up there).
            screen.buttonContainers.findButtonLayouts(null).flatMap { it.buttonMap.keys }
        }
        // The poster gets this handler, the screen, and the loaded page, which is null past the
        // last one.
        StepHelpPoster(this, screen, next).run()
    }

    /**
     * On resume, a help bubble left open is laid out again against the buttons as they now stand.
     */
    companion object : (VisualizationScreen) -> Unit {
        /**
         * Only a layout pass is requested; no page is loaded again.
         */
        override fun invoke(screen: VisualizationScreen) {
            screen.buttonContainers.requestLayout()
        }
    }
}
