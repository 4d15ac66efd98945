/*
 * Caches furniture variants from API payloads into a local table holding a reference, a translated
 * name and a position. sendCall maps each payload to one row after looking up its catalog to
 * choose the translation. create and prepareTable build, drop or empty the table around a refill.
 */
package app.cache.tables2

import app.cache.database.DatabaseCache
import app.common.Pair2
import app.data.cached.DataLayerManager
import app.database.tables.TableValues
import app.database.tables.TypedContentValues
import app.database.tables.ValueMap
import com.talrerel.osmose.core.model.objects.runtime.api.ApiCall
import io.reactivex.rxjava3.core.Flowable

class FurnitureVariantsTable(
    cacheManager: DatabaseCache,
    type: DataLayerManager.DataLayerType?
) : CacheTable(cacheManager, null) {
    override val tableName get() = "furniture_variants"

    override val linkedTables get() = emptyList<Pair2<String, String>>()

    override fun create() {
        database.execSql(
            "CREATE TABLE furniture_variants (" +
                "_id INTEGER PRIMARY KEY," +
                "reference TEXT," +
                "name TEXT," +
                "position INTEGER " +
                ")"
        )
    }

    override fun prepareTable(force: Boolean) {
        if (force) {
            database.execSql("DROP TABLE IF EXISTS $tableName")
        } else {
            database.delete(tableName, null)
        }
    }

    override fun sendCall(call: ApiCall, content: Flowable<ValueMap>): Flowable<TableValues> {
        return content.map { rawData ->
            val values: MutableList<TypedContentValues> = ArrayList()
            val v = TypedContentValues()
            // A payload without catalog_id fails the whole stream, since the translation choice
            // comes from that catalog.
            val catalogId = rawData.getLongOrNull("catalog_id")
                ?: throw IllegalArgumentException("Cannot ready catalog id !")
            val catalog = DataLayerManager.instance()!!.catalogs.fetchCatalog(catalogId)
            // Name and position are read through the catalog's translation choice, while reference
            // is taken raw and falls back to an empty string.
            val translatedData = TranslatedRow(catalog!!.translationChoice, rawData)
            v.putLong("_id", rawData.getLongOrNull("id"))
            v.putString("name", translatedData.getString("name"))
            v.putString("reference", rawData.getStringOrEmpty("reference"))
            v.putDouble("position", translatedData.getDouble("position"))
            values.add(v)
            TableValues(tableName, values)
        }
    }
}
