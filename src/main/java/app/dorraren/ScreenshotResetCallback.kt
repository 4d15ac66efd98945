/*
 * A no-argument callback that resets the screenshot controller it reaches through the configurator
 * controller.
 */
package app.dorraren

/**
 * Run as onComplete of CapturedMaskSaver, from its finally block.
 */
class ScreenshotResetCallback(
    private val controller: ConfiguratorController
) : () -> Unit {

    override fun invoke() {
        controller.screenshotController.reset()
    }
}
