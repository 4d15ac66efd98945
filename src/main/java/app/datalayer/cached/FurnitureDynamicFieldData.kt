/*
 * Maps one database row to a furniture-to-dynamic-field link by filling a caller-supplied
 * temp-data holder and wrapping it in a new object.
 */
package app.datalayer.cached

import app.data.cached.AbstractDataLayer
import app.data.cached.DataLayerManager
import app.data.cached.DbRow
import com.talrerel.osmose.core.model.objects.server.FurnitureDynamicField

/**
 * The [FurnitureDynamicFieldData] is the data-layer taking care of the
 * furniture to dynamic-fields relationship.
 */
internal class FurnitureDynamicFieldData(instance: DataLayerManager) : AbstractDataLayer(instance) {

    /**
     * Reads columns 0, 1, 3, 4 and 5; column 2 is not read.
     */
    fun buildFurnitureDynamicField(
        row: DbRow, data: FurnitureDynamicField.FurnitureDynamicFieldTempData
    ): FurnitureDynamicField {
        data.id = row.getLong(0)
        // The !! here and on the next line throws a NullPointerException when column 1 or 3 is
        // null.
        data.furnitureId = row.getLongObject(1)!!
        data.dynamicFieldItemId = row.getLongObject(3)!!
        data.textValue = row.getStringOrNull(4)
        data.numericValue = row.getBigDecimal(5)

        return FurnitureDynamicField(data)
    }
}
