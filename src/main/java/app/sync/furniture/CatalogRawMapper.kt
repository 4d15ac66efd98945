/*
 * Turns a families payload into staging rows for TempRawData: one top-level catalogue row, then a
 * row per family and per child category through RawCatalogBuilder.addFamilyRows. All row building
 * runs under RawCatalogBuilder.lock, which also guards the shared row counter.
 */
package app.sync.furniture

import app.common.CommonUtils
import app.data.cached.DataLayerManager
import app.database.tables.TableValues
import app.database.tables.TypedContentValues
import app.database.tables.ValueMap
import io.reactivex.rxjava3.functions.Function

/**
 * Maps a families JSON payload into the shared raw staging table.
 */
object CatalogRawMapper : Function<Any, TableValues> {
    override fun apply(json: Any): TableValues {
        val root = json as ValueMap
        return synchronized(RawCatalogBuilder.lock) {
            // Post-increment of the shared counter: the first call gets 0, the next 1, and so on.
            // The value becomes the top row's raw_long_4 position.
            val rawId = RawCatalogBuilder.rowCounter++
            val contentValues: MutableList<TypedContentValues> = ArrayList()
            // The !! operators throw if the data layer or the catalog from findCatalog(false) is
            // absent.
            val catalogId = DataLayerManager.instance!!.catalogs.findCatalog(false)!!.id
            val families = root.getMapList("families")
            // This id is the top row's raw_long_1, and every family row gets it as its parent in
            // raw_long_2.
            val subfamilyId = CommonUtils.combineHashLong(System.currentTimeMillis(), families)
            contentValues.add(
                RawCatalogBuilder.newRawRow(
                    subfamilyId,
                    null,
                    catalogId,
                    rawId.toLong(),
                    null,
                    null,
                    "top_category",
                    "Catalogue",
                    null,
                    false,
                    false,
                ),
            )
            // The index i becomes the family's position among its siblings, so the payload order
            // is kept.
            for ((i, element) in families.withIndex()) {
                RawCatalogBuilder.addFamilyRows(
                    contentValues,
                    element,
                    catalogId,
                    subfamilyId,
                    i.toLong(),
                )
            }
            TableValues("TempRawData", contentValues)
        }
    }
}
