/*
 * Turns one server record into a single-row TableValues for catalog_configurations, used as the
 * map step of a Flowable. The catalog named by catalog_id is fetched first so that its
 * translationChoice drives the TranslatedRow supplying currency and cart_url, while _id and
 * catalog_id are copied straight from the record.
 */
package app.cache.tables2

import app.database.tables.TableValues
import app.database.tables.TypedContentValues
import app.database.tables.ValueMap
import app.data.cached.DataLayerManager
import com.talrerel.osmose.core.model.objects.server.Catalog

internal object CatalogConfigurationMapper : io.reactivex.rxjava3.functions.Function<ValueMap, TableValues> {
    override fun apply(valueMap: ValueMap): TableValues {
        val values = TypedContentValues()
        val rows: MutableList<TypedContentValues> = ArrayList<TypedContentValues>()
        // A record without catalog_id throws here, which ends the Rx stream with an error instead
        // of skipping the row.
        val catalogId = valueMap.getLongOrNull("catalog_id")
            ?: throw IllegalArgumentException("Cannot ready catalog id !")
        val catalog: Catalog = DataLayerManager.instance!!.getCatalogs()
            .fetchCatalog(catalogId)!!
        val translatedItem: CacheTable.TranslatedRow = CacheTable.TranslatedRow(catalog.translationChoice, valueMap)
        values.putLong("_id", valueMap.getLong("id"))
        values.putLong("catalog_id", valueMap.getLong("catalog_id"))
        values.putString("currency", translatedItem.getStringOrNull("currency"))
        values.putString("cart_url", translatedItem.getStringOrNull("cart_url"))
        rows.add(values)
        return TableValues("catalog_configurations", rows)
    }
}
