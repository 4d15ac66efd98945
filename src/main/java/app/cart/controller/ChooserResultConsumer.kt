/*
 * Handles a search result for a ChooserHolder: it records the query and schedules a UI refresh. It
 * stores the result's items either per category id or as one flat list, puts the primary listener
 * into search mode and, last, calls onDone on the holder.
 */
package app.cart.controller

import app.dorraren.DorraRen.SearchResult
import io.reactivex.rxjava3.functions.Consumer

class ChooserResultConsumer<T>(val owner: ChooserHolder) : Consumer<T> {

    override fun accept(o: T) {
        o as SearchResult
        owner.outer.apply {
            searchState.searchText = section?.query
            activity!!.runOnUiThread(UiRefreshRunnable(this@ChooserResultConsumer))
            if (hasShades()) {
                searchState.run {
                    itemsByCategory.clear()
                    // Every category id maps to the same sectionData list; for example, ids 3 and
                    // 7 both key to it.
                    o.categoryIds.forEach {
                        itemsByCategory.put(it.toLong(), o.sectionData)
                    }
                    searchItems = o.searchItems.toMutableList()
                }
            } else {
                searchState.run {
                    items = o.sectionData.toMutableList()
                    searchItems = o.searchItems.toMutableList()
                }
            }
            listeners.primaryListener?.setSearchMode(section!!)
            if (ready && searchState.isExpanded) {
                owner.outer.notifyViewsRefresh()
            }
        }
        owner.onDone()
    }
}
