/*
 * Shows the reset button only where it belongs: the reset-is-main resource must equal expected and
 * the reset resource switch must be on.
 */
package app.configurator.buttons

import android.content.res.Resources
import com.talrerel.osmose.android.jcbordelet.R

/** Fetch the preferred state for the reset button.  */
internal class ResetButtonVisibility(private val expected: Boolean) : (Resources) -> Boolean {

  override fun invoke(resources: Resources): Boolean {
    // For example, expected=false with reset-is-main true returns false.
    return ConfiguratorMenu.readBoolRes(resources, R.bool.configurator_button_reset_is_main) == expected
      && ConfiguratorMenu.readBoolRes(resources, R.bool.configurator_button_reset)
  }

}
