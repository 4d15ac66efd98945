package recycler.adapter

/**
 * The list adapter of the app's recycler views is the FlexibleAdapter.
 */
typealias BaseAdapter<T> = eu.davidea.flexibleadapter.FlexibleAdapter<T>
