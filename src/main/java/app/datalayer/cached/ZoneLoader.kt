/*
 * Links modifiables of type SHADES to their zones through TargetLoader, which runs the supplied
 * queries and turns rows into Zone objects. One ZoneTempData is reused for every row of a call,
 * and the LRU id cache of 50 entries persists across calls until clearCache runs.
 */
package app.datalayer.cached

import app.common.function.BiMapper
import app.common.function.Mapper
import app.common.function.TriMapper
import app.data.cached.AbstractDataLayer
import app.data.cached.DataLayerManager
import app.data.cached.DbRow
import app.targets.loader.TargetLoader
import app.util.LruCache
import com.talrerel.osmose.core.model.interfaces.Modifiable
import com.talrerel.osmose.core.model.objects.server.Catalog
import com.talrerel.osmose.core.model.objects.server.Zone

/**
 * Loads [Zone] from data.
 */
class ZoneLoader(instance: DataLayerManager) : AbstractDataLayer(instance) {

    /**
     * Cache of ids used when loading targets.
     */
    val cache = LruCache<Long, MutableMap<Long, Long>>(50)

    override fun clearCache() {
        cache.clear()
    }

    /**
     * Linking [Modifiable] with their [Zone]
     */
    fun loadZones(
        colorables: Collection<Modifiable>,
        associatedCatalog: Catalog) {
        // Shared by all rows of this call, so each row must set every field before Zone is built
        // from it.
        val data: Zone.ZoneTempData = Zone.ZoneTempData()
        TargetLoader.loadTargets(TargetLoader.LoaderInput().apply {
            cache = this@ZoneLoader.cache
            modifiables = colorables
            this.associatedCatalog = associatedCatalog
            type = Modifiable.ModifiableType.SHADES
            // dressingIds are passed through to filterItems together with the catalog's zone
            // sorting.
            targetQuery = TriMapper { fileableType: String, fileableIds: Collection<Long>, dressingIds: Collection<Long> ->
                val search = manager.storage.catalogView().zones()

                // The sorting comes from associatedCatalog, not from the catalog passed per row.
                val zoneSorting = associatedCatalog.sorting().zones

                search.filterItems(
                    fileableType, fileableIds, dressingIds, zoneSorting
                )
            }
            // Loads the container selection for the given ids, which TargetLoader then reads
            // through containerId.
            containerIdsQuery = Mapper { longs: Collection<Long> ->
                val selectionActions = this@ZoneLoader.manager.storage.catalogView().zones()

                selectionActions.loadSelection(longs)
            }
            // The catalog parameter is nullable here and is stored as given.
            targetExtractor = BiMapper { dbResult: DbRow, catalog: Catalog? ->
                data.apply {
                    id = dbResult.getLong(0)
                    name = dbResult.getString(1)
                    guidance = dbResult.getStringOrNull(2)
                    // Column 3 holds material ids as one string, which materialIdsFromString
                    // parses.
                    materialIds = Zone.materialIdsFromString(dbResult.getString(3))
                    position = dbResult.getLong(4)
                    configTarget = dbResult.getStringOrNull(5)
                    // getFloatOrNull turns a stored 0.0 into null, so 0.0 gives no increment while
                    // 15.0 stays 15.0.
                    rotationIncrement = dbResult.getFloatOrNull(6)
                    overridable = dbResult.getBoolean(7)
                    filterable = dbResult.getBoolean(8)
                    autoApplyEverywhere = dbResult.getBoolean(9)
                    autoAddOnTheme = dbResult.getBoolean(10)
                    this.catalog = catalog
                }

                Zone(data)
            }

            // ZoneColumnSelector.first reads column 12 as the zone id and second reads column 11
            // as the container id.
            targetIdReader = ZoneColumnSelector.first
            containerId = ZoneColumnSelector.second
        })
    }
}
