/*
 * Links modifiables to their assembly locations by handing TargetLoader a filled LoaderInput: an
 * id cache, a query for targets, a query for container ids, a row extractor and two column
 * readers. One LocationTempData is shared by every row of a call, and each row overwrites it
 * before an AssemblyLocation is built from it. The LRU cache holds at most 50 entries, each
 * mapping a Long key to a map of Long ids, and it outlives single calls until clearCache empties
 * it. Columns 0 and 2 to 16 feed the extractor, column 18 gives the target id and column 17 gives
 * the container id.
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
import com.talrerel.osmose.core.model.objects.server.AssemblyLocation
import com.talrerel.osmose.core.model.objects.server.AssemblyTags
import com.talrerel.osmose.core.model.objects.server.Catalog

/**
 * Loads [AssemblyLocation] from data.
 */
class AssemblyLocationLoader(instance: DataLayerManager) : AbstractDataLayer(instance) {

    /**
     * Cache of ids used when loading targets.
     */
    val assemblyCache = LruCache<Long, MutableMap<Long, Long>>(50)

    /**
     * After this, no ids cached by earlier loads can be reused by the next load.
     */
    override fun clearCache() {
        assemblyCache.clear()
    }

    /**
     * Linking [Modifiable] with their [AssemblyLocation]
     */
    public fun loadAssemblyLocations(
        accessorizables: Collection<Modifiable>,
        associatedCatalog: Catalog
    ) {
        // The temp data is created once per call, not per row, so the extractor must set every
        // field on each row before building the AssemblyLocation.
        val data: AssemblyLocation.LocationTempData = AssemblyLocation.LocationTempData()
        TargetLoader.loadTargets(TargetLoader.LoaderInput().apply {
            cache = assemblyCache
            modifiables = accessorizables
            this.associatedCatalog = associatedCatalog
            type = Modifiable.ModifiableType.ACCESSORIES
            // The three arguments are the fileable type, the fileable ids and the assembly ids,
            // and they pass straight into searchCollections.
            targetQuery = TriMapper { fileableType: String, fileableIds: Collection<Long>, assemblyIds: Collection<Long> ->
                val search = manager.storage.catalogView().collectionSearchActions()

                // The sorting comes from the catalog given to loadAssemblyLocations, not from the
                // catalog the extractor later receives.
                val assemblySorting = associatedCatalog.sorting().assemblyLocations

                search.searchCollections(
                    fileableType, fileableIds, assemblyIds, assemblySorting
                )
            }
            containerIdsQuery = Mapper { assemblyIds: Collection<Long> ->
                val search = manager.storage.catalogView().collectionSearchActions()

                search.loadCollections(assemblyIds)
            }

            // Column 1 is never read here, and columns 17 and 18 are read by the selectors below
            // instead.
            targetExtractor = BiMapper { dbResult: DbRow, catalog: Catalog ->
                data.apply {
                    id = dbResult.getLong(0)
                    name = dbResult.getString(2)
                    guidance = dbResult.getStringOrNull(3)
                    zonesGuidance = dbResult.getStringOrNull(4)
                    internalId = dbResult.getString(5)
                    // Column 6 holds tags as one string, which tagsFromString parses; a null
                    // column arrives as an empty string through getString.
                    tags = AssemblyTags.tagsFromString(dbResult.getString(6))
                    position = dbResult.getLong(7)
                    configTarget = dbResult.getStringOrNull(8)
                    overridable = dbResult.getBoolean(9)
                    filterable = dbResult.getBoolean(10)
                    autoApplyEverywhere = dbResult.getBoolean(11)
                    autoAddOnTheme = dbResult.getBoolean(12)
                    removable = dbResult.getBoolean(13)
                    rotatable = dbResult.getBoolean(14)
                    allowParentRotation = dbResult.getBoolean(15)
                    allowShadePanel = dbResult.getBoolean(16)
                    // The catalog is the one passed per row by TargetLoader, which may differ from
                    // associatedCatalog.
                    this.catalog = catalog
                }

                AssemblyLocation(data)
            }

            // AssemblyColumnSelector.first reads column 18 and second reads column 17.
            targetIdReader = AssemblyColumnSelector.first
            containerId = AssemblyColumnSelector.second
        })
    }
}
