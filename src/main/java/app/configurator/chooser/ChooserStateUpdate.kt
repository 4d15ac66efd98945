/*
 * Updates a chooser holder's tools from the shade chooser screen's search state and selected
 * shade, but only when the given fragment is the navigation for the current tab. The state flags
 * and the category's group decide whether the label and icon, the opacity switch and the
 * auto-apply switch are shown. ChooserVisibilityUpdate applies those choices, and an alpha
 * animation fades the tools container whenever the overall expanded state flips. The group's
 * guidance, or null, is always handed back to the screen at the end.
 */
package app.configurator.chooser

import androidx.fragment.app.Fragment
import app.catalog.actions.AnimationBuilder
import app.catalog.actions.AnimationType
import app.controller.ShadeChooserScreen
import app.controller2.AppController
import app.navigation.content.ContentNavigationItem
import com.talrerel.osmose.android.activities.fragments.visualization.choosers.Chooser_Container
import com.talrerel.osmose.android.activities.fragments.visualization.choosers.Chooser_Container.ChooserViewHolder

internal class ChooserStateUpdate
constructor(
  private val container: Chooser_Container,
  private val fragment: Fragment,
  private val screen: ShadeChooserScreen,
  private val navigationItem: ContentNavigationItem,
) : (ChooserViewHolder) -> Unit {

  override fun invoke(holder: ChooserViewHolder) {
    val tab = container.currentTab ?: return
    val navigation = container.navigationByTab[tab]
    // A call for a fragment that is no longer the current tab's navigation does nothing.
    if (navigation == null || navigation != fragment) {
      return
    }

    // The !! throws if the screen has no search state yet.
    val state = screen.searchState!!
    val selection = screen.selectedShade
    var sidePanelVisible = false
    val item = navigationItem.findCategory(state)
    var guidance: String? = null
    var visible = false
    var movable = false
    if (selection != null && item != null) {
      val flags = state.flags
      visible = flags.isOpen
      movable = flags.isDirty
      sidePanelVisible = false
      val group = item.group
      if (group != null) {
        guidance = group.guidance
        // A required group shows the label and icon even when the open flag is off.
        visible = visible || group.required
        sidePanelVisible = group.visible
      }

      val instanceId = state.configuration!!.instanceId()
      val configId = selection.id
      if (visible) {
        holder.labelView.setOnClickListener { }
        holder.iconView.setOnClickListener { }
      }
      if (movable) {
        // The listener is detached before isChecked is set, so this programmatic update does not
        // fire OpaqueCheckedListener and write the value back to the scene.
        holder.primarySwitch.setOnCheckedChangeListener(null)
        holder.primarySwitch.isChecked =
          AppController.apiClient().sceneController()
            .isOpaque(instanceId, configId)
        holder.primarySwitch.setOnCheckedChangeListener(
          OpaqueCheckedListener(instanceId, configId))
      }

      if (sidePanelVisible) {
        // The same detach, set and reattach order stops a refresh from forcing the auto-apply mode
        // just by showing the switch.
        holder.secondarySwitch.setOnCheckedChangeListener(null)
        holder.secondarySwitch.isChecked =
          AppController.apiClient().configPointController().autoApplyMode
            .autoApplies(false)
        holder.secondarySwitch.setOnCheckedChangeListener(AutoApplyCheckedListener)
      }
    }

    val showSideTools = sidePanelVisible
    val hasTools = visible || movable || showSideTools
    val visibilityUpdate = ChooserVisibilityUpdate(holder, visible,
      movable, showSideTools)
    // For example, a collapsed holder with visible=true gives hasTools=true: expanded flips,
    // visibilities are applied, then the tools fade in over 350 ms. Collapsing fades out without
    // changing visibilities.
    if (hasTools != holder.expanded) {
      holder.expanded = hasTools
      if (hasTools) {
        // Show the tools before they fade in.
        visibilityUpdate.invoke()
      }

      val animation = AnimationBuilder(holder.toolsContainer,
        if (holder.expanded) AnimationType.ALPHA_IN else AnimationType.ALPHA_OUT, null)
      animation.duration = 350L
      // ChooserRefresh is attached only when expanding and when auto-open differs from the initial
      // visibility.
      if (holder.expanded && holder.isAutoOpenEnabled != holder.initialVisibility) {
        animation.onEnd = ChooserRefresh(holder)
      }
      animation.start()
    } else if (holder.expanded) {
      visibilityUpdate.invoke()
    }


    // This runs even when no selection or category was found, which clears the guidance with null.
    screen.setGuidance(guidance)
  }

}
