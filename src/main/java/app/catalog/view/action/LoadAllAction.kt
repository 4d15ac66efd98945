/*
 * Declares a single loadAll call that takes no arguments and returns a DbRow.
 */
package app.catalog.view.action

import app.data.cached.DbRow

interface LoadAllAction {
    fun loadAll(): DbRow
}
