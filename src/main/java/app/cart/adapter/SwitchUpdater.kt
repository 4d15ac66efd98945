package app.cart.adapter

import com.talrerel.osmose.core.model.objects.runtime.search.SearchItemBasic

/**
 * Posted to the switch to apply the item's selected state.
 */
class SwitchUpdater(private val holder: SearchAdapter.SearchViewHolder, private val item: SearchItemBasic) : Runnable {
    /**
     * Runs on the UI thread after the bind. By then the switch listener is attached, so setting
     * the state can raise a change event.
     */
    override fun run() {
        holder.switchView!!.isChecked = item.selected()
    }
}
