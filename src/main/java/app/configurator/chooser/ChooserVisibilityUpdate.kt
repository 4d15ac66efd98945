/*
 * Applies computed tool visibility to a holder: the label and icon share one flag, and each switch
 * has its own.
 */
package app.configurator.chooser

import android.view.View
import com.talrerel.osmose.android.activities.fragments.visualization.choosers.Chooser_Container.ChooserViewHolder

internal class ChooserVisibilityUpdate
constructor(
  private val state: ChooserViewHolder,
  private val visible: Boolean,
  private val showSwitch: Boolean,
  private val showToolbar: Boolean,
) : () -> Unit {

  override fun invoke() {
    // GONE rather than INVISIBLE, so hidden tools take no space in the layout.
    state.labelView.visibility = if (visible) View.VISIBLE else View.GONE
    state.iconView.visibility = if (visible) View.VISIBLE else View.GONE
    state.primarySwitch.visibility = if (showSwitch) View.VISIBLE else View.GONE
    state.secondarySwitch.visibility = if (showToolbar) View.VISIBLE else View.GONE
  }

}
