package recycler.viewholder

/**
 * The base view holder (view, adapter, expandable) is the ExpandableViewHolder.
 */
typealias BaseViewHolder = recycler.expand.ExpandableViewHolder
