/*
 * Holds the capture state and redraws the views on request, so a state change shows once
 * updateCaptureAvailability is called after it.
 */
package app.capture.actions

/**
 * The configurator's user capture requests: a capture is requested only while none is pending.
 */
class ConfiguratorCaptures : WhitePageTool(), CaptureFlowProvider {
    override var captureState = CaptureFlowProvider.CaptureState.NO_CURRENT_CAPTURE

    /** The views redraw, so the capture button follows the capture state. */
    fun updateCaptureAvailability() {
        withController { it.onUiStateChanged() }
    }
}
