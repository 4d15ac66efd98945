/*
 * An RxJava map step that hands each captured Pixmap to the screenshot controller, which builds
 * the named screenshot data.
 */
package app.dorraren

import app.configurator2.ScreenshotNamer
import com.badlogic.gdx.graphics.Pixmap
import io.reactivex.rxjava3.functions.Function

/**
 * Turns a captured bitmap into the screenshot to write, named after the request being taken.
 */
class ScreenshotStateMapper(private val screenshotController: ScreenshotController) :
    Function<Pixmap, ScreenshotNamer.ScreenshotData> {
    /**
     * Keeps no state of its own: each result depends only on the controller at the moment that
     * pixmap arrives.
     */
    override fun apply(pixmap: Pixmap): ScreenshotNamer.ScreenshotData =
        screenshotController.describe(pixmap)
}
