/*
 * Declares a single reload call with no arguments that returns a DbRow.
 */
package app.catalog.view.action

import app.data.cached.DbRow

interface ReloadAction {

    fun reload(): DbRow
}
