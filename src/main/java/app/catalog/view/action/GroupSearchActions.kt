/*
 * Declares a group search by optional id, names and category, plus loading group items by ids.
 */
package app.catalog.view.action

import app.data.cached.DbRow

interface GroupSearchActions {

    fun searchGroups(id: Long?, names: List<String>?, categoryId: Long?): DbRow

    fun loadGroupItems(ids: Collection<Long>): DbRow
}
