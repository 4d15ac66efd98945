/*
 * Copies the selected ids out of a libGDX LongArray into a list, hands them to the scene
 * controller, and only when that update reports true does it dismiss the toolbox with the modes
 * still in use.
 */
package app.dorraren

import app.configuration.ConfigPointView
import com.badlogic.gdx.utils.LongArray
import io.reactivex.rxjava3.functions.Consumer

/**
 * Applies the selected ids to the scene and, when they were applied,
 * dismisses the toolbox with the modes that still apply.
 */
internal class SelectionHandler<T>(
  private val controller: ConfiguratorController
) : Consumer<LongArray> {

  override fun accept(selection: LongArray) {
    val sceneC = controller.sceneController
    val ids = ArrayList<Long>()
    // The loop is bounded by size, not by the array's backing capacity, so unused slots are never
    // copied.
    for (i in 0 until selection.size) {
      ids.add(selection.get(i))
    }
    if (sceneC.updateConfigurations(ids, true)) {
      val modes = ArrayList<ConfigPointView.ToolboxMode>()
      if (controller.presenter.isCurrentConfiguration(
          controller.sceneController.currentState.getSingleConfiguration()
        )
      ) {
        modes.add(ConfigPointView.ToolboxMode.CONFIGURATION)
      }
      if (controller.sceneController.loadMode.isReplacement) {
        modes.add(ConfigPointView.ToolboxMode.CATALOG_REPLACE)
      }
      // With no basic configurations left, the same flag is passed for both first arguments.
      val goBack = controller.sceneController.currentState.project.basicConfigurations().isEmpty()
      controller.presenter.dismissToolbox(
        goBack,
        goBack,
        *modes.toTypedArray()
      )
    }
  }
}
