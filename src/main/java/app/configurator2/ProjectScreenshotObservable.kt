/*
 * Builds the InfoTexts shown over a project screenshot and emits it as a single item followed by
 * completion. The app's price configuration chooses the content. ScreenshotNamer fills a project
 * header, configuration lines, configuration lines with themes, or shade labels, and simple text
 * comes from a model string. Any other content kind emits a default InfoTexts. An exception while
 * filling is sent to onError rather than thrown to the subscriber.
 */
package app.configurator2

import app.controller2.AppController
import app.configurator2.ScreenshotNamer.OverlayContent
import app.view.overlay.InfoTexts
import com.talrerel.osmose.core.model.application.Model
import com.talrerel.osmose.core.model.enums.application.Strings
import com.talrerel.osmose.core.model.objects.runtime.Project
import io.reactivex.rxjava3.core.FlowableEmitter
import io.reactivex.rxjava3.core.FlowableOnSubscribe

class ProjectScreenshotObservable(private val project: Project) :
    FlowableOnSubscribe<InfoTexts?> {
    override fun subscribe(emitter: FlowableEmitter<InfoTexts?>) {
        val namer = ScreenshotNamer
        try {
            val params = InfoTexts()
            when (AppController.appImplementation.priceConfig) {
                OverlayContent.CUSTOMER_PROJECT -> namer.fillProjectHeader(params, project)
                OverlayContent.FURNITURES -> namer.fillConfigurations(
                    params,
                    project, false
                )

                OverlayContent.FURNITURE_THEMES -> namer.fillConfigurations(
                    params,
                    project, true
                )

                OverlayContent.SHADE_ORIENTED -> namer.fillShadeLabels(params, project)
                // Simple text marks the texts as not initialized and makes them visible only when
                // the overlay string is non-empty.
                OverlayContent.SIMPLE_TEXT -> {
                    params.initialized = false
                    val r = Model.instance().text(Strings.SCREENSHOT_OVERLAY)
                    params.visible = !r.isEmpty()
                    params.label = r
                }

                else -> {}
            }
            // Once the subscriber has cancelled, neither the value nor completion is emitted.
            if (!emitter.isCancelled) {
                emitter.onNext(params)
                emitter.onComplete()
            }
        } catch (e: Exception) {
            emitter.onError(e)
        }
    }
}
