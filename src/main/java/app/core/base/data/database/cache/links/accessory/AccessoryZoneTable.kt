/*
 * Caches accessory zone overrides from the API and serves id lookups over them. prepareTable and
 * create reset or build the table. sendCall resolves each row's catalog for its translation choice
 * and emits at most one typed row per override, taking the target from zone_id and keeping the
 * row's rotation_increment. fetch reads rows back by target type and ids.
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
import app.project.search.ProjectSearchCache as AccessoryZoneFetcher
import app.cache.tables.accessory.common.AccessoryZoneTable as AccessoryZoneSchema
import com.talrerel.osmose.core.model.enums.TargetOverrideType
import com.talrerel.osmose.core.model.objects.runtime.TranslationChoice
import com.talrerel.osmose.core.model.objects.runtime.api.ApiCall
import com.talrerel.osmose.core.model.objects.server.Catalog
import app.core.common.data.database.DatabaseImplementation
import io.reactivex.rxjava3.core.Flowable

/**
 * Bridge between Accessories and Zones.
 */
class AccessoryZoneTable(cacheManager: DatabaseCache, dataLayerType: DataLayerType?) :
    CacheTable(cacheManager, dataLayerType), AccessoryZoneFetcher {

    override val tableName: String = "accessory_zone"

    override val linkedTables: List<Pair2<String, String>> = emptyList()

    /**
     * Dropping the table means create must run before new rows arrive; without withDrop, delete
     * runs with no filter and the table is kept.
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
        // The schema table must exist before its index SQL runs.
        database.execSql(AccessoryZoneSchema.createSql)
        database.execSql(AccessoryZoneSchema.indexSql)
    }

    override fun sendCall(call: ApiCall, content: Flowable<ValueMap>): Flowable<TableValues> {
        // One override in gives one TableValues out. A missing catalog_id throws, and a null
        // manager instance or an unknown catalog fails through !!. Both errors end the Flowable
        // rather than skipping the row.
        val result = content.map { zoneOverride ->
            val contentValues = TypedContentValues()
            val zoneValues = ArrayList<TypedContentValues>()
            val longValue = zoneOverride.getLongOrNull("catalog_id")
                ?: throw IllegalArgumentException("Cannot ready catalog id !")
            val dataLayer = DataLayerManager.instance!!
            val catalog: Catalog = dataLayer.catalogs.fetchCatalog(longValue)!!
            val translationChoice: TranslationChoice = catalog.translationChoice
            val translations = CacheTable.TranslatedRow(translationChoice, zoneOverride)
            // An IllegalArgumentException from mapping modelable_type drops only this override as
            // an empty TableValues, so one unknown type does not stop the stream.
            val objectType = try {
                TargetOverrideType.safeFromValue(zoneOverride.getNonBlankString("modelable_type"))
            } catch (e: IllegalArgumentException) {
                return@map TableValues("accessory_zone", emptyList<TypedContentValues>())
            }
            contentValues.putLong("_id",zoneOverride.getLongOrNull("id"))
            contentValues.putLong("object_id",zoneOverride.getLongOrNull("modelable_id"))
            contentValues.putString("object_type",objectType)
            contentValues.putLong("target_id",zoneOverride.getLongOrNull("zone_id"))
            contentValues.putString("name",translations.getStringOrNull("name"))
            contentValues.putString("guidance",translations.getStringOrNull("guidance"))
            val configTarget = translations.getStringOrNull("config_target")
            // Whitespace around each pipe-separated part is removed, so "x | y" is stored as
            // "x|y"; null remains null.
            contentValues.putString("config_target",configTarget?.split('|')?.joinToString(
                "|", transform = { it.trim() }
            ))
            // Unlike the location table, zones keep the incoming rotation_increment, which may be
            // null.
            contentValues.putFloat("rotation_increment",zoneOverride.getFloatOrNull("rotation_increment"))

            zoneValues.add(contentValues)
            TableValues("accessory_zone", zoneValues)
        }
        return result
    }

    /**
     * Lookup is delegated with this table's name, so the requested target type and ids filter
     * accessory_zone rows.
     */
    override fun fetch(targetType: String, targetIds: Set<Long>): DbRow =
        queryObjectsByIds(database, tableName, targetType, targetIds)
}
