package app.catalog.view.action

import app.data.cached.DbRow

/**
 * loads sets related data
 */
interface SetActions {

    /**
     * Takes a Set, so duplicate ids collapse before the call.
     */
    fun loadSets(ids: Set<Long>): DbRow

    fun loadSet(id: Long): DbRow
}
