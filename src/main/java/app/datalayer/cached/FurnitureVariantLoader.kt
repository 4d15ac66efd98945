package app.datalayer.cached

import app.common.Pair2
import app.data.cached.AbstractDataLayer
import app.data.cached.DataLayerManager
import app.data.cached.DbRow
import com.talrerel.osmose.core.model.objects.server.Furniture
import com.talrerel.osmose.core.model.objects.server.FurnitureVariant

/**
 * Loads [FurnitureVariant] from data
 */
internal class FurnitureVariantLoader(instance: DataLayerManager) : AbstractDataLayer(instance) {
    /**
     * Map the current line of a database request to a new tempData
     * and returns directly the couple furniture ID : new tempData.
     */
    fun mapFurnitureVariant(source: DbRow, furnitures: Map<Long, Furniture>): Pair2<Long, FurnitureVariant> {
        // Column 0 must be non-null, or `!!` throws NPE. getValue throws NoSuchElementException
        // when the furniture id is absent from the furnitures map.
        val furnitureID = source.getLongObject(0)!!
        val visible = source.getBoolean(1)
        val catalog = furnitures.getValue(furnitureID).catalog()
        // The pair key is the furniture id from column 0, and the variant's own id comes from
        // column 2.
        return Pair2<Long, FurnitureVariant>(furnitureID, FurnitureVariant(
                source.getLong(2),
                catalog,
                source.getString(3),
                source.getString(4),
                source.getLong(5),
                visible))
    }
}
