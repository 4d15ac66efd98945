/*
 * Declares loading one item by id as a DbRow and a refresh of items that returns nothing.
 */
package app.catalog.view.action

import app.data.cached.DbRow

interface ItemActions {

    fun loadItem(itemId: Long): DbRow
    fun refreshItems()
}
