/*
 * Returns one of the screenshot view's three controls by index: 0 gives the close view, 1 the
 * container and 2 the share view, and any other index throws NullPointerException. The held object
 * is cast to ScreenshotView on each call.
 */
package app.ar.visualization

import android.view.View
import com.talrerel.osmose.android.jcbordelet.R

internal class ScreenshotButtonAction(
    private val index: Int,
    private val screenshotView: Any
) : () -> View {
    override fun invoke(): View {
        return when (index) {
            0 -> (screenshotView as VisualizationScreen.ScreenshotView)
                .findView<View>(R.id.fragment_visualization_screenshot_close)
            1 -> (screenshotView as VisualizationScreen.ScreenshotView)
                .findView<View>(R.id.fragment_visualization_screenshot_container)
            2 -> (screenshotView as VisualizationScreen.ScreenshotView)
                .findView<View>(R.id.fragment_visualization_screenshot_share)
            else -> throw NullPointerException()
        }
    }
}
