package app.datalayer.cached

import app.data.cached.AbstractDataLayer
import app.data.cached.DataLayerManager
import app.data.cached.DbRow
import com.talrerel.osmose.core.model.enums.shades.ShadeOpacityStyle
import com.talrerel.osmose.core.model.enums.shades.ShadeRotationStyle
import com.talrerel.osmose.core.model.objects.server.Catalog
import com.talrerel.osmose.core.model.objects.server.Structure

/**
 * The [StructureData] is the data-layer taking care of environments.
 */
class StructureData(instance: DataLayerManager) : AbstractDataLayer(instance) {
    /**
     * Create the [Structure] corresponding to the current DB row.
     */
    fun buildStructure(row: DbRow, data: Structure.StructureTempData): Structure {
        // Columns must follow the structure cursor order, where price and surface are required
        // values.
        data.id = row.getLong(0)
        data.name = row.getString(1)
        data.price = row.getBigDecimal(2)
        data.catalogId = row.getInt(3)
        data.reference = row.getString(4)
        data.surface = row.getBigDecimal(5)
        row.getString(6).let {
            // A blank style column means the style is turned off, and any other value must be one
            // that fromValue accepts.
            data.shadeOpacityStyle = if (it.isBlank()) ShadeOpacityStyle.DEACTIVATED else ShadeOpacityStyle.fromValue(it)
        }
        row.getString(7).let {
            data.shadeRotationStyle = if (it.isBlank()) ShadeRotationStyle.DEACTIVATED else ShadeRotationStyle.fromValue(it)
        }
        data.isRoom = row.getBoolean(8)
        // Column 9 holds an integer flag that supportFromDBFlag converts.
        data.support = Structure.supportFromDBFlag(row.getInt(9))
        data.transformations = row.getInt(10)
        data.isShelf = row.getBoolean(11)
        data.needsShelf = row.getBoolean(12)
        return Structure(data)
    }

    /**
     * Attach the environments to catalogs, and load their needed data.
     */
    fun attachToCatalog(structures: Collection<Structure>, associatedCatalog: Catalog) {
        // Zones
        manager.zones.loadZones(structures, associatedCatalog)

        // Assembly locations
        manager.assemblyLocations.loadAssemblyLocations(structures, associatedCatalog)

        // Mark the construction data as ready
        for (structure in structures) {
            // Marked only after the zones and assembly locations have been attached.
            structure.setConstructionDataReady()
        }
    }

    /**
     * Find the structure corresponding to the given `id` or `null` if none.
     *
     * @param structureId The structure's id to find.
     */
    fun findStructure(structureId: Long): Structure? {
        val c = manager.storage.catalogView().priceResetActions().loadPriceFor(structureId)
        c.use {
            // Only the first matching row is used, and null is returned when there is none.
            return if (it.moveToNext()) buildStructure(it, Structure.StructureTempData()) else null
        }
    }
}
