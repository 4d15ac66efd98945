/*
 * Declares loadItemCounts, taking a collection of ids and returning a DbRow; loadItemIds is
 * declared in ItemCountProvider.
 */
package app.catalog.view.action

import app.data.cached.DbRow

interface ItemIdsProvider {
    fun loadItemCounts(ids: Collection<Long>): DbRow
}
