/*
 * Declares one method, loadItemIds, taking a collection of ids and returning a DbRow; the counts
 * call sits in ItemIdsProvider.
 */
package app.catalog.view.action

import app.data.cached.DbRow

interface ItemCountProvider {

    fun loadItemIds(ids: Collection<Long>): DbRow
}
