/*
 * Declares a shade search and its result handling. searchShades, loadShade and loadShades return a
 * DbRow, while clearShades and dismissShades return nothing.
 */
package app.catalog.view.action

import app.data.cached.DbRow
import com.talrerel.osmose.core.model.enums.SortingOrder
import com.talrerel.osmose.core.model.objects.runtime.search.shades.ShadeSearch

interface ShadeActions {


    /**
     * config and remote are required while method, query and order may be null; mode picks one of
     * the three ShadeMode values.
     */
    fun searchShades(
        method: Long?, query: String?, config: Long, outputType: ShadeSearch.ShadeSearchOutput,
        remote: Boolean, mode: ShadeMode, order: SortingOrder?
    ): DbRow

    fun loadShade(id: Long): DbRow

    fun clearShades()

    fun loadShades(): DbRow

    fun dismissShades()

    enum class ShadeMode {
        CLASSIC,
        FOR_COUNT,
        IDS_ONLY
    }
}
