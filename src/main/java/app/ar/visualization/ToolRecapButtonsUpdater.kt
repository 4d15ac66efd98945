/*
 * Enables the recap's add-to-cart button and both direct-send buttons only while a configuration
 * is selected, and disables them otherwise.
 */
package app.ar.visualization

import com.talrerel.osmose.android.activities.fragments.visualization.ToolRecap

class ToolRecapButtonsUpdater(val recap: ToolRecap) : (ToolRecap.RecapViewHolder) -> Unit {
    override fun invoke(holder: ToolRecap.RecapViewHolder) {
        // Throws if the recap has no controller.
        val controller = recap.recapController!!
        val enabled = controller.isConfigurationSelected
        listOf(
            ToolRecap.RecapAction.ADD_TO_CART,
            ToolRecap.RecapAction.DIRECT_SEND_MAIN,
            ToolRecap.RecapAction.DIRECT_SEND_SECONDARY,
        ).forEach {
            // Actions missing from actionButtons are skipped, and other buttons in the map are
            // left unchanged.
            holder.actionButtons[it]?.isEnabled = enabled
        }
    }
}
