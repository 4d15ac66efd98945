/*
 * Base view holder that shows or hides a target view with a height animation when its item is
 * clicked. The click handler asks canExpand for the adapter position, then calls expand or
 * collapse, which only animate when the expanded flag disagrees and animTarget is set.
 */
package recycler.expand

import android.view.View
import app.catalog.actions.AnimationBuilder
import app.catalog.actions.AnimationMode
import app.catalog.actions.AnimationType
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.viewholders.FlexibleViewHolder

/**
 * Base view holder for expandable items
 */
abstract class ExpandableViewHolder
@JvmOverloads
constructor(
    view: View,
    adapter: FlexibleAdapter<*>,
    enableDefaultSelectAnimation: Boolean = false)
    : eu.davidea.viewholders.ExpandableViewHolder(view, adapter, enableDefaultSelectAnimation)
{
    // Starts true, so the first collapse animates while expand does nothing until a collapse has
    // run.
    var expanded = true
    var animTarget: View? = null

    open fun canExpand(position: Int): Boolean {
        // With this default, every click collapses unless a subclass overrides it.
        return false
    }

    fun collapse(animType: AnimationMode) {
        if (expanded && animTarget != null) {
            val animation = AnimationBuilder(animTarget!!, AnimationType.COLLAPSE_HEIGHT, null)
            animation.setAnimType(animType)
            animation.start()
            expanded = false
        }
    }

    fun expand(animType: AnimationMode) {
        if (!expanded && animTarget != null) {
            val animation = AnimationBuilder(animTarget!!, AnimationType.EXPAND_HEIGHT, null)
            animation.setAnimType(animType)
            animation.start()
            expanded = true
        }
    }

    override fun onClick(view: View) {
        // The base click handling still runs when animTarget is null.
        super.onClick(view)
        if (animTarget == null) {
            return
        }
        if (canExpand(getFlexibleAdapterPosition())) {
            expand(AnimationMode.ANIMATE)
        } else {
            collapse(AnimationMode.ANIMATE)
        }
    }
}
