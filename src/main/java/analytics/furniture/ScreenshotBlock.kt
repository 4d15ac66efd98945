/*
 * Records a shared screenshot on a background coroutine. It sends one general SHARE_SCREENSHOT
 * action, then one furniture-level SHARE_SCREENSHOT action for each distinct furniture across all
 * configurations of the current project.
 */
package analytics.furniture

import app.controller2.AppController
import app.configurator2.KeyedJobs
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.server.Furniture
import kotlinx.coroutines.Dispatchers

class ScreenshotBlock(
    private val general: AnalyticsGeneral
) : (KeyedJobs) -> Unit {

    override fun invoke(jobManager: KeyedJobs) {
        jobManager.launch(Dispatchers.Default) {
            // Send general action
            general.send(AnalyticsSink.EventAction.SHARE_SCREENSHOT)
            // Send action on all furnitures
            val projectManager = AppController.getApiClient().currentState().project
            // Get distinct furnitures
            val furnitures = mutableMapOf<Long, Furniture>()
            // getOrPut keys the furniture by id, so furniture used by several configurations is
            // tracked only once. The first instance seen for each id is kept, and the list
            // returned by map is ignored.
            projectManager.allConfigurations()
                .mapNotNull(Configuration::furniture)
                .map { furnitures.getOrPut(it.id()) { it } }
            // Send "share screenshot" action on each of them
            furnitures.values.forEach {
                Analytics.factory.trackAction(AnalyticsSink.ActionDetail.SHARE_SCREENSHOT, it)
            }
        }
    }
}
