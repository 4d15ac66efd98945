/*
 * Loads the content for one config point into the chooser container. Point types 0–2 and 6 ask the
 * choosers API for a request. Types 3–5 leave the request null, store the point as pending and
 * take the external path. A non-null request rebuilds the supported tabs from its mode and, when
 * needed, pushes its selected shade and title to the current tab's controller. A null request
 * either sets an in-app target on the config point controller or applies a null configuration.
 */
package app.configurator.chooser

import app.dorraren.DorraRen
import app.configuration.ConfigPoint
import app.controller2.AppController
import com.talrerel.osmose.android.activities.fragments.visualization.choosers.Chooser_Container
import com.talrerel.osmose.android.activities.fragments.visualization.choosers.Chooser_Container.ChooserViewHolder
import com.talrerel.osmose.core.model.objects.runtime.configuration.ConfigurableTarget

internal class ChooserContentUpdate
constructor(
  private val container: Chooser_Container,
  private val configPoint: ConfigPoint,
  private val clear: Boolean,
) : (ChooserViewHolder) -> Unit {

  override fun invoke(receiver: ChooserViewHolder) {
    val useExternal: Boolean
    val chooser: DorraRen.ChooserRequest?
    when (configPoint.type.ordinal) {
      0, 1, 2 -> {
        useExternal = false
        val screen = AppController.apiClient().choosers()
        chooser = screen.targetsFor(configPoint)
      }

      3, 4, 5 -> {
        chooser = null
        useExternal = true
        container.pendingTarget = configPoint
      }

      6 -> {
        useExternal = false
        val screen = AppController.apiClient().choosers()
        chooser = screen.emptyTargets
      }

      else -> {
        throw IllegalArgumentException("Unsupported type " + configPoint.type)
      }
    }

    // Internal types stop here when no request is found, leaving all container state untouched.
    // External types always continue.
    if (!useExternal && chooser == null) {
      return
    }

    // Uses equals: tabs are cleared only when the request differs from the stored one, so an
    // unchanged request keeps its tabs.
    val changed = container.chooserState != chooser
    if (changed) {
      container.tabs.clear()
    }

    container.chooserState = chooser
    // Supported tabs are rebuilt on every call, even for an unchanged request.
    container.supportedTypes.clear()
    if (chooser != null) {
      // The mode ordinal picks the tabs. For example, 4 adds accessories and shades, while 1 and 2
      // add shades only. An unknown mode throws after the state and tabs have already been
      // updated.
      when (chooser.mode.ordinal) {
        0 -> {
          container.supportedTypes.add(DorraRen.ChooserTab.ACCESSORIES)
        }

        1,
        2 -> {
          container.supportedTypes.add(DorraRen.ChooserTab.SHADES)
        }

        3 -> {
          container.supportedTypes.add(DorraRen.ChooserTab.THEMES)
        }

        4 -> {
          container.supportedTypes.add(DorraRen.ChooserTab.ACCESSORIES)
          container.supportedTypes.add(DorraRen.ChooserTab.SHADES)
        }

        else -> {
          throw IllegalArgumentException("Unsupported content type : " + chooser.mode.name)
        }
      }

      // An empty adapter forces the refresh even when the request is unchanged. The !! throws if
      // no adapter is set.
      if (changed || container.adapter!!.getDataCount() <= 0) {
        val controller = container.controllersByType[container.getChooserType()]
        if (controller != null) {
          controller.setSelectedShade(chooser.partLoadingInfo)
          controller.setTitle(chooser.name)
        }
      }
    } else {
      // With clear set, the target lookup is skipped. Without a target, the tabs are cleared and
      // the targets tab is shown where the in-app point still has its targets to pick.
      val target: ConfigurableTarget<*>? = if (clear) {
        null
      } else {
        container.getInAppConfigTarget(configPoint)
      }
      if (target != null) {
        val screen = AppController.apiClient().configPointController()
        screen.setTarget(target)
      } else {
        container.applyChooserConfiguration(null)
      }
    }
  }

}
