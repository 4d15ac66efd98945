/*
 * Callback for the end of the fade that sets the holder's expanded state to its auto-open setting.
 * ChooserStateUpdate uses it after fading the tools in.
 */
package app.configurator.chooser

import com.talrerel.osmose.android.activities.fragments.visualization.choosers.Chooser_Container.ChooserViewHolder

internal class ChooserRefresh(private val state: ChooserViewHolder) : () -> Unit {

  override fun invoke() {
    state.setExpanded(state.isAutoOpenEnabled)
  }

}
