/*
 * Declares selecting items by a collection of ids, with the outcome returned as a DbRow.
 */
package app.catalog.view.action

import app.data.cached.DbRow

interface SelectionActions {

    fun selectItems(itemIds: Collection<Long>): DbRow

}
