/*
 * Declares part search operations: searchParts and addPart return a DbRow, while clearParts and
 * closeParts return nothing.
 */
package app.catalog.view.action

import app.data.cached.DbRow
import com.talrerel.osmose.core.model.enums.SortingOrder
import com.talrerel.osmose.core.model.interfaces.parts.PartInstance
import com.talrerel.osmose.core.model.objects.runtime.Configuration

/**
 * actions related to parts
 */
interface PartSearchActions {

    /**
     * Only id, query, prices and sortOrder may be null; configuration, location and compatibility
     * must always be given, and applyFilters is a required flag with no default.
     */
    fun searchParts(
        id: Long?,
        query: String?,
        prices: String?,
        configuration: Configuration,
        location: PartInstance.PartLocation,
        compatibility: PartInstance.PartCompatibility,
        applyFilters: Boolean,
        sortOrder: SortingOrder?
    ): DbRow

    fun clearParts()

    fun addPart(id: Long?, query: String?, caption: String?, part: PartInstance): DbRow

    fun closeParts()
}
