/*
 * Runs with the controller after a detection reports its corners. The corners are copied first, so
 * the pending detection does not share the caller's array, and the name flips each y against the
 * photo height. The editor load runs only when a command model exists and the polygon editor has a
 * canvas; the step advance and the optional refresh follow either way.
 */
package app.capture.actions

import app.command.CmdBase
import app.command.CommandFactory
import app.command.ModelUtils
import app.command.action.CmdWhitePageLoad
import app.common.Pair2
import app.editor.model.ModelHistory
import com.badlogic.gdx.math.Vector2
import app.configuration.loading.unloading.WhitePageStep2Advancer
import app.dorraren.ConfiguratorController
import geometry.math.Point3D

/**
 * Keeps the page corners found by a detection as the white page's pending detection, which the
 * validation then saves; the editor draws it over its photo. The editor's first
 * step goes on to its second, whose button validates. [refresh] redraws the configuration views.
 */
class PresenterUpdate(
    val owner: WhitePageController,
    val corners: Array<Point3D>,
    val refresh: Boolean
) : (ConfiguratorController) -> Unit {
    override fun invoke(controller: ConfiguratorController) {
        val page = corners.copyOf()
        // the page is named by its corners as the white page's editor draws them (y upwards, as its taps)
        val height = owner.arSession!!.imageSource.height
        // With a photo 1080 high, a corner at y 100 becomes 979.
        val name = ModelHistory.toText(page.map { Vector2(it.x, height - 1 - it.y) }, 4)
        owner.pendingDetection = Pair2(page, name)
        // the editor draws the page found over its photo
        if (ModelUtils.hasInstance() && CommandFactory.instance.project.polygonEditor.stage?.canvas != null) {
            CmdBase.execute(CmdWhitePageLoad(CommandFactory.instance.project).apply { whitePagePath = name })
        }
        WhitePageStep2Advancer(controller)
        if (refresh) {
            controller.onUiStateChanged()
        }
    }
}
