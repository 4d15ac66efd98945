/*
 * Declares loading groups for a collection of configured ids into a DbRow and resetting groups
 * with no result.
 */
package app.catalog.view.action

import app.data.cached.DbRow

interface GroupActions {

    fun loadGroups(configured: Collection<Long>): DbRow

    fun resetGroups()
}
