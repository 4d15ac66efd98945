/*
 * Declares shade searches tied to one part and configuration, plus adding a shade and clearing or
 * closing results; only searchShadeParts and addShade return a DbRow.
 */
package app.catalog.view.action

import app.data.cached.DbRow
import com.talrerel.osmose.core.model.enums.SortingOrder
import com.talrerel.osmose.core.model.interfaces.parts.PartInstance
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.search.shades.ShadeSearch

interface ShadeSearchActions {

    /**
     * A separate enum from ShadeActions.ShadeMode despite the same three names, so values of one
     * cannot be passed where the other is expected.
     */
    enum class ShadeSearchMode {
        CLASSIC, FOR_COUNT, IDS_ONLY
    }

    fun searchShadeParts(
        id: Long?, query: String?, caption: String?, configuration: Configuration,
        part: PartInstance, output: ShadeSearch.ShadeSearchOutput, mode: ShadeSearchMode, order: SortingOrder?
    ): DbRow

    fun clearShadeResults()

    fun closeShades()

    /**
     * Takes the same arguments as PartSearchActions.addPart: optional id, query and caption plus a
     * required PartInstance.
     */
    fun addShade(id: Long?, query: String?, caption: String?, part: PartInstance): DbRow

}
