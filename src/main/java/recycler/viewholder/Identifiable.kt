package recycler.viewholder

/**
 * The view holder type that list items create and bind is the FlexibleViewHolder.
 */
typealias Identifiable = eu.davidea.viewholders.FlexibleViewHolder
