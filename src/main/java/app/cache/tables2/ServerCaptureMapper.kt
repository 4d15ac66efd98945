/*
 * Maps one server record to a single server_captures row. The catalog named by catalog_id is
 * fetched to build a TranslatedRow from its translationChoice, which supplies name, description
 * and position. The id, catalog_id and the nine focal, sensor, position and rotation values are
 * copied from the raw record.
 */
package app.cache.tables2

import app.database.tables.TableValues
import app.database.tables.TypedContentValues
import app.database.tables.ValueMap
import app.data.cached.DataLayerManager
import com.talrerel.osmose.core.model.objects.server.Catalog

internal object ServerCaptureMapper : io.reactivex.rxjava3.functions.Function<ValueMap, TableValues> {
    override fun apply(valueMap: ValueMap): TableValues {
        val values = TypedContentValues()
        val rows: MutableList<TypedContentValues> = ArrayList<TypedContentValues>()
        // A missing catalog_id throws IllegalArgumentException and a catalog that cannot be
        // fetched throws through !!. Either one ends the mapped Flowable with an error.
        val catalogId = valueMap.getLongOrNull("catalog_id")
            ?: throw IllegalArgumentException("Cannot ready catalog id !")
        val catalog: Catalog = DataLayerManager.instance!!.getCatalogs()
            .fetchCatalog(catalogId)!!
        val translatedItem: CacheTable.TranslatedRow = CacheTable.TranslatedRow(catalog.translationChoice, valueMap)
        values.putLong("_id", valueMap.getLongOrNull("id"))
        values.putString("name", translatedItem.getStringOrNull("name"))
        values.putString("description", translatedItem.getStringOrNull("description"))
        values.putLong("catalog_id", valueMap.getLongOrNull("catalog_id"))
        // These nine values use getDouble rather than a nullable getter, and they fill the nine
        // REAL columns that follow catalog_id in the table.
        values.putDouble("focal_length", valueMap.getDouble("focal_length"))
        values.putDouble("sensor_height", valueMap.getDouble("sensor_height"))
        values.putDouble("position_x", valueMap.getDouble("position_x"))
        values.putDouble("position_y", valueMap.getDouble("position_y"))
        values.putDouble("position_z", valueMap.getDouble("position_z"))
        values.putDouble("rotation_w", valueMap.getDouble("rotation_w"))
        values.putDouble("rotation_x", valueMap.getDouble("rotation_x"))
        values.putDouble("rotation_y", valueMap.getDouble("rotation_y"))
        values.putDouble("rotation_z", valueMap.getDouble("rotation_z"))
        values.putDouble("position", translatedItem.getDouble("position"))
        rows.add(values)
        return TableValues("server_captures", rows)
    }
}
