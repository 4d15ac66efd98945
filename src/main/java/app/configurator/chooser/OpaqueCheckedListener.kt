/*
 * Writes a switch's checked state as the opaque flag of one configuration instance in the current
 * project. It then marks that instance changed and reports a reload of the project listing only
 * that configuration.
 */
package app.configurator.chooser

import android.widget.CompoundButton
import app.controller2.AppController

internal class OpaqueCheckedListener
constructor(
  private val instanceId: Long,
  private val configurationId: Long,
) : CompoundButton.OnCheckedChangeListener {

  override fun onCheckedChanged(button: CompoundButton, isChecked: Boolean) {
    val controller = AppController.apiClient().sceneController()
    // If the project has no configuration for instanceId, the listener returns without changing
    // anything.
    val configuration = controller.currentState
      .project.getConfiguration(instanceId, true) ?: return

    val state = configuration.instanceState(configurationId)
    state.setOpaque(isChecked)
    controller.markChanged(instanceId, configurationId)
    // The call passes empty lists except for the updated configuration, and requests a reload of
    // all configurations.
    controller.listener.onProjectReloaded(
      controller.currentState.project,
      false, emptyList(),
      listOf(configuration), emptyList(), reloadAllConfigurations = true)

  }

}
