package app.capture.actions

import app.common.Pair2
import app.configuration.loading.unloading.WhitePageStep2Advancer
import app.dorraren.ConfiguratorController
import geometry.math.Point3D

/**
 * Keeps the page corners found by a detection as the white page's pending detection, which the
 * validation then saves; the page is named by its corners in image coordinates. The editor's first
 * step goes on to its second, whose button validates. [refresh] redraws the configuration views.
 */
class PresenterUpdate(
    val owner: WhitePageController,
    val corners: Array<Point3D>,
    val refresh: Boolean
) : (ConfiguratorController) -> Unit {
    override fun invoke(controller: ConfiguratorController) {
        val page = corners.copyOf()
        owner.pendingDetection = Pair2(page, page.joinToString(";") { "${it.x},${it.y}" })
        WhitePageStep2Advancer(controller)
        if (refresh) {
            controller.onUiStateChanged()
        }
    }
}
