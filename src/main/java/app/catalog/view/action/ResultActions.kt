/*
 * Declares loading a result from a collection of ids in a chosen ResultMode, and clearing it with
 * no return value.
 */
package app.catalog.view.action

import app.data.cached.DbRow

interface ResultActions {

    fun loadResult(result: Collection<Long>, mode: ResultMode): DbRow

    fun clearResult()


    enum class ResultMode {
        CLASSIC,
        SHADE_IDS_ONLY
    }

}
