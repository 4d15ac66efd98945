/*
 * Caches accessory location overrides from the API in a local table and answers id lookups over
 * it. The cache framework resets or builds the table through prepareTable and create. It then
 * feeds each API row through sendCall, which looks up the row's catalog to choose a translation
 * and turns the row into at most one typed row. fetch reads those rows back by target type and a
 * set of ids.
 */
package app.core.base.data.database.cache.links.accessory

import app.cache.database.DatabaseCache
import app.cache.tables2.CacheTable
import app.configurator3.queryObjectsByIds
import app.data.cached.DataLayerManager
import app.data.cached.DataLayerManager.DataLayerType
import app.data.cached.DbRow
import app.database.tables.TableValues
import app.database.tables.TypedContentValues
import app.database.tables.ValueMap
import app.common.Pair2
import app.project.search.ProjectSearchFetcher
import app.cache.tables.accessory.common.AccessoryLocationTable as AccessoryLocationSchema
import com.talrerel.osmose.core.model.enums.TargetOverrideType
import com.talrerel.osmose.core.model.objects.runtime.TranslationChoice
import com.talrerel.osmose.core.model.objects.runtime.api.ApiCall
import com.talrerel.osmose.core.model.objects.server.Catalog
import app.core.common.data.database.DatabaseImplementation
import io.reactivex.rxjava3.core.Flowable

class AccessoryLocationTable(cacheManager: DatabaseCache, dataLayerType: DataLayerType?) :
    CacheTable(cacheManager, dataLayerType), ProjectSearchFetcher {

    override val tableName: String = "accessory_location"

    override val linkedTables: List<Pair2<String, String>> = emptyList()

    /**
     * With withDrop the table is dropped outright, so create has to run again before rows are
     * written. Otherwise delete is called with no filter and the table itself stays.
     */
    override fun prepareTable(withDrop: Boolean) {
        val db: DatabaseImplementation = database
        if (withDrop) {
            db.execSql("DROP TABLE IF EXISTS $tableName")
        } else {
            db.delete(tableName, null)
        }
    }

    override fun create() {
        // The table is created before its index, since index SQL needs the table to exist.
        database.execSql(AccessoryLocationSchema.createSql)
        database.execSql(AccessoryLocationSchema.indexSql)
    }

    override fun sendCall(call: ApiCall, content: Flowable<ValueMap>): Flowable<TableValues> {
        // Each incoming override maps to one TableValues holding one row, or none when skipped. A
        // missing catalog_id throws. A null manager instance or an unknown catalog fails through
        // !!. Any of these ends the Flowable with an error instead of skipping the row.
        val result = content.map { locationOverride ->
            val contentValues = TypedContentValues()
            val locationValues = ArrayList<TypedContentValues>()
            val longValue = locationOverride.getLongOrNull("catalog_id")
                ?: throw IllegalArgumentException("Cannot ready catalog id !")
            val dataLayer = DataLayerManager.instance!!
            val catalog: Catalog = dataLayer.catalogs.fetchCatalog(longValue)!!
            val translationChoice: TranslationChoice = catalog.translationChoice
            val translations = CacheTable.TranslatedRow(translationChoice, locationOverride)
            // Only an IllegalArgumentException from resolving modelable_type is caught here; that
            // override becomes an empty TableValues and the stream continues.
            val objectType = try {
                TargetOverrideType.safeFromValue(locationOverride.getNonBlankString("modelable_type"))
            } catch (e: IllegalArgumentException) {
                return@map TableValues("accessory_location", emptyList<TypedContentValues>())
            }
            contentValues.putLong("_id",locationOverride.getLongOrNull("id"))
            contentValues.putLong("object_id",locationOverride.getLongOrNull("modelable_id"))
            contentValues.putString("object_type",objectType)
            contentValues.putLong("target_id",locationOverride.getLongOrNull("accessorization_location_id"))
            contentValues.putString("name",translations.getStringOrNull("name"))
            contentValues.putString("guidance",translations.getStringOrNull("guidance"))
            val configTarget = translations.getStringOrNull("config_target")
            // Trims each pipe-separated part: " a | b|c " splits into " a ", " b", "c " and is
            // stored as "a|b|c"; a null config_target stays null.
            contentValues.putString("config_target",configTarget?.split('|')?.joinToString(
                "|", transform = { it.trim() }
            ))
            // Locations carry no rotation increment, so this column is always written as null.
            contentValues.putInteger("rotation_increment",null)

            locationValues.add(contentValues)
            TableValues("accessory_location", locationValues)
        }
        return result
    }

    override fun fetch(targetType: String, targetIds: Set<Long>): DbRow =
        queryObjectsByIds(database, tableName, targetType, targetIds)
}
