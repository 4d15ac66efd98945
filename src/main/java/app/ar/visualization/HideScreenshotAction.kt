package app.ar.visualization

import app.catalog.actions.AnimationMode

/** Immediately hides the screenshot shown to the user. */
internal object HideScreenshotAction : (VisualizationScreen) -> Unit {
    override fun invoke(vc: VisualizationScreen) {
        // The screenshot is hidden without animation.
        vc.hideScreenshot(AnimationMode.INSTANT)
    }
}
