/*
 * Maps the selected spinner position to a 3D mode and saves it through AppParameters.
 */
package app.cart.controller

import android.view.View
import android.widget.AdapterView
import app.parameters.AppParameters
import com.talrerel.osmose.core.model.enums.enums_3d.Mode3d

internal class ViewModeSelectionListener(
  private val host: SettingsController,
  private val arEnabled: Boolean
) : AdapterView.OnItemSelectedListener {
  override fun onItemSelected(
    parent: AdapterView<*>,
    view: View?,
    i: Int,
    l: Long
  ) {
    // Position 1 gives AR only when arEnabled; without it, positions 1 and 2 both give VIEWER, and
    // out-of-range positions fall back to SERVER_DEFAULT.
    AppParameters.set3dMode(
      host.activity!!,
      when (i) {
        0 -> Mode3d.SERVER_DEFAULT
        1 -> if (arEnabled) Mode3d.AR else Mode3d.VIEWER
        2 -> Mode3d.VIEWER
        else -> Mode3d.SERVER_DEFAULT
      }
    )
  }

  override fun onNothingSelected(parent: AdapterView<*>) {}
}
