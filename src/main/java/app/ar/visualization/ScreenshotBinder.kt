/*
 * Shows the most recent screenshot in the visualization screen's screenshot panel and fades the
 * capture view in. When the file exists, it marks the back handler as handled, loads the image
 * with Glide using the low-heap options, and wires the back and share buttons to the fragment's
 * toolboxState. The toolbox button is refreshed in every case, even when no screenshot is
 * available.
 */
package app.ar.visualization

import app.catalog.actions.AnimationBuilder
import app.catalog.actions.AnimationMode
import app.catalog.actions.AnimationType
import app.controller2.AppController
import com.bumptech.glide.Glide
import com.talrerel.osmose.android.activities.fragments.visualization.VisualizationMainFragment

class ScreenshotBinder(
    val host: VisualizationMainFragment.BackHandler,
) : (VisualizationScreen) -> Unit {
    override fun invoke(screen: VisualizationScreen) {
        val file = AppController.getApiClient().screenshotManager.lastScreenshot()
        if (file != null && file.exists()) {
            // handled is set only on this path, so a null or deleted file leaves it unchanged.
            host.handled = true
            val animType = AnimationMode.ANIMATE
            with(host.fragment.toolboxState) {
                screen.screenshot.imageView.set(
                    Glide.with(screen.context)
                        .load(file)
                        .apply(VisualizationScreen.LOW_HEAP_OPTIONS)
                )
                // clearDetails and share are called on the toolboxState receiver of the enclosing
                // with block.
                screen.screenshot.backView.setOnClickListener { clearDetails() }
                screen.screenshot.shareView.setOnClickListener { share(); }
                val animation = AnimationBuilder(screen.screenshot.captureView, AnimationType.ALPHA_IN, null)
                animation.setAnimType(animType)
                animation.start()
            }
        }
        host.fragment.updateToolboxButton()
    }
}
