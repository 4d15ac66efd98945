package app.controller

import app.common.Pair2
import app.listener.ItemPositionListener
import d.a.a.a.navigation.sender.row.RowItem
import com.talrerel.osmose.android.activities.fragments.BaseFragment

/**
 * List screen that also receives item position events.
 */
interface ListingScreen : NavigationScreen, ItemPositionListener {
    /** Clear list. */
    fun clearList()

    /** Hide list. */
    fun hideList()

    /** Show list frame. */
    fun showListFragment(mode: BaseFragment.OpeningMode)

    /** Hide/show elements if the list is empty. */
    fun onEmpty()

    /** Show details of the selected item. */
    fun onItemSelected(item: Any)
    
    /** Triggers on long press item selection. */
    fun onItemLongPressed(item: Any)

    /** Get list of catalogs. */
    fun getCatalogs(): List<RowItem>

    /** Get list filters. */
    val filters: Pair2<String?, String?>
}
