package app.cart.adapter

import android.view.View
import d.a.a.a.navigation.sender.row.ConfigRow
import d.a.a.a.navigation.sender.row.ProjectRow

/**
 * Click listener of the cart item actions, the performed action being chosen by [action].
 */
class ActionClickListener(
    val action: Int,
    val holder: Any
) : View.OnClickListener {

    /**
     * The holder is cast to CartAdapter.CartViewHolder on every click, so any other holder type
     * throws ClassCastException here.
     */
    override fun onClick(view: View) {
        val viewHolder = holder as CartAdapter.CartViewHolder
        val position = viewHolder.getFlexibleAdapterPosition()
        when (action) {
            ACTION_MORE -> (viewHolder.quantityField!!.parent as View).requestFocus()
            // A null item at the position means nothing happens, and no listener is called.
            ACTION_PENCIL -> (viewHolder.adapter.getItem(position) as CartAdapter.CartItem?)?.let { item ->
                val row = item.content!! as ConfigRow
                viewHolder.adapter.listeners.forEach {
                    it.onConfigurationRemove(row, position)
                }
            }

            // Accessories apply only to configuration rows, so the payload must be a ConfigRow, as
            // for the pencil action.
            ACTION_ACCESSORIES -> (viewHolder.adapter.getItem(position) as CartAdapter.CartItem?)?.let { item -> // Configuration row only
                val row = item.content!! as ConfigRow
                viewHolder.adapter.listeners.forEach {
                    it.duplicateConfiguration(
                        row,
                        position
                    )
                }
            }

            // Duplicate applies only to project rows, so a ConfigRow payload would throw
            // ClassCastException.
            ACTION_DUPLICATE_PROJECT -> (viewHolder.adapter.getItem(position) as CartAdapter.CartItem?)?.let { item -> // Project row only
                val row = item.content!! as ProjectRow
                viewHolder.adapter.listeners.forEach {
                    it.duplicateProject(
                        row,
                        position
                    )
                }
            }

            // Removal is reported to the listeners with the position read at click time, not at
            // bind time.
            ACTION_REMOVE_PROJECT  ->  (viewHolder.adapter.getItem(position) as CartAdapter.CartItem?)?.let { item -> // Project row only
                val row = item.content!! as ProjectRow
                viewHolder.adapter.listeners.forEach {
                    it.onProjectRemove(
                        row,
                        position
                    )
                }
            }

            else -> throw NullPointerException()
        }
    }

    /**
     * These values select the branch in onClick, and any other action value throws
     * NullPointerException.
     */
    companion object {
        const val ACTION_MORE = 0
        const val ACTION_PENCIL = 1
        const val ACTION_ACCESSORIES = 2
        const val ACTION_DUPLICATE_PROJECT = 3
        const val ACTION_REMOVE_PROJECT = 4
    }
}
