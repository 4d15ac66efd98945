/*
 * Forces the config point controller's auto-apply mode on when the switch is checked and off when
 * it is unchecked. The object holds no state, so every switch can share it.
 */
package app.configurator.chooser

import android.widget.CompoundButton
import app.controller2.AppController
import com.talrerel.osmose.core.model.utils.parts.AutoApplyMode

internal object AutoApplyCheckedListener : CompoundButton.OnCheckedChangeListener {

  override fun onCheckedChanged(button: CompoundButton, isChecked: Boolean) {
    AppController.apiClient().configPointController()
      .autoApplyMode = if (isChecked) AutoApplyMode.FORCE_AUTOAPPLY else AutoApplyMode.FORCE_NO_AUTOAPPLY
  }

}
