/*
 * Data layer with a nested index that regroups Summary items by description; itemsByKey must be
 * filled before addToIndex is called, and firstByKey only sees indexed items.
 */
package app.datalayer.cached

import app.catalog.view.action.SummaryActions.Summary
import app.data.cached.AbstractDataLayer
import app.data.cached.DataLayerManager

class AccessoryIndexLoader(instance: DataLayerManager) : AbstractDataLayer(instance) {
    class AccessoryIndex(id: Long, val assemblyId: Long) {
        val itemsByKey: MutableMap<String?, MutableList<Summary>> = mutableMapOf()
        val indexedItems: MutableMap<String?, MutableList<Summary>> = mutableMapOf()

        fun addToIndex(key: String?) {
            // Each item stored under the key is appended to the list for its description, so
            // indexing the same key twice adds each item twice.
            itemsByKey[key]?.map {
                item ->
                indexedItems.getOrPut(item.description) {
                    mutableListOf()
                }.add(item)
            }
        }

        /**
         * Gives null for an unknown key; lists are created here only when an item is added to
         * them.
         */
        fun firstByKey(key: String?): Summary? {
            return indexedItems[key]?.first()
        }
    }
}
