/*
 * Post-processes the local database after cached data has been loaded, in one synchronous pass.
 * When cached JSON is enabled and automatic tests are off, it first resets, clears and re-sorts
 * catalog views across many data layers. It then rebuilds item-version summaries from two summary
 * sources, choosing one version per document by catalog language and screen orientation, and
 * recording versions whose link changed. Finally it closes several views, optionally records
 * pending documents for debugging, marks the cache state as post-processed and returns the
 * download progress.
 */
package app.api.calls

import app.cache.database.CacheStateStore
import app.common.Pair2
import app.core.common.data.database.DatabaseModule
import app.data.cached.DataLayerManager
import app.datalayer.cached.AccessoryIndexLoader
import app.datalayer.cached.AssemblyThemeLinkLoader
import app.datalayer.cached.CollectionData
import app.datalayer.cached.DocumentRepository
import app.datalayer.cached.EmptyDataSource
import app.catalog.view.action.SummaryActions.Summary as AccessorySummary
import app.configurator3.documentQuery
import com.talrerel.osmose.core.model.application.Model
import com.talrerel.osmose.core.model.configuration.ModelConfiguration
import com.talrerel.osmose.core.model.objects.runtime.TranslationChoice
import com.talrerel.osmose.core.model.objects.server.Document
import java.util.Objects

internal class PostProcessDatabase {
    /**
     * Returns DownloadState.computeProgress(false) after setting currentSteps to 10. Every step
     * runs on the calling thread with no error handling, so an exception from a cursor or a cast
     * aborts the pass before the cache state is updated.
     */
    fun run() : Int {
        val isScreenshot = ModelConfiguration.isScreenshotGenerator
        val manager = DataLayerManager.getInstance().owner
        val isUsingJsonFile = Model.controller().isCachedJsonEnabled
        // Throws NullPointerException if DataLayerManager has no owner, before manager.dataLayers
        // is read.
        Objects.requireNonNull(manager)
        val source = manager.dataLayers
        // These resets run only on the cached-JSON path outside automatic tests; the item-version
        // rebuild below runs in every case.
        if ( !ModelConfiguration.areAutomaticTestsEnabled && isUsingJsonFile ) {
            source.furnitures.manager.storage.catalogView()
                .furnitureActions().setFurnitureLoading(isScreenshot)
            // The cast throws ClassCastException if the COLLECTIONS layer is not a CollectionData;
            // the same holds for the casts for ASSEMBLY_THEME_LINKS, ZONE_LINKS and ITEM_VERSIONS.
            val data = source.getDataLayer(DataLayerManager.DataLayerType.COLLECTIONS) as CollectionData
            data.manager.storage.catalogView()
                .groupActions().resetGroups()
            source.structures.manager.storage.catalogView()
                .priceResetActions().resetPrices()
            source.assemblyThemes.manager.storage.catalogView()
                .sortActions().sortItems()
            val assemblyThemeLinks = source.getDataLayer(DataLayerManager.DataLayerType.ASSEMBLY_THEME_LINKS) as AssemblyThemeLinkLoader
            assemblyThemeLinks.manager.storage.catalogView()
                .itemActions().refreshItems()
            source.dressingThemes.themeQuery.clearShades()
            source.dressingThemeLinks.manager.storage.catalogView()
                .resultActions().clearResult()
            source.accessories.manager.storage.catalogView()
                .partSearchActions().clearParts()
            source.shades.manager.storage.catalogView()
                .shadeSearchActions().clearShadeResults()
            source.documents.manager.storage.catalogView()
                .filterActions().resetFilters()
            val zoneLinks = source.getDataLayer(DataLayerManager.DataLayerType.ZONE_LINKS) as EmptyDataSource
            zoneLinks.manager.storage.catalogView().resetAction().resetItems()
            source.zones.manager.storage.catalogView()
                .zones().clearSelection()
        }
        val itemVersions = source.getDataLayer(DataLayerManager.DataLayerType.ITEM_VERSIONS) as AccessoryIndexLoader
        // Both summary sources are wrapped as lambdas and invoked together by map before the loop,
        // so each is fetched once and then processed in turn with its own fresh groups and
        // downloads maps.
        val sources = listOf(
            { itemVersions.manager.storage.catalogView().summaryActions() },
            { itemVersions.manager.storage.catalogView().secondarySummaryActions() })
        sources.map {it()}.forEach { accessorySummary ->
            val groups = mutableMapOf<Long, AccessoryIndexLoader.AccessoryIndex>()
            val downloads = mutableMapOf<Long, Document>()
            // use closes the cursor even if reading a row throws. Columns 0 to 5 hold the version
            // fields, and the document is read starting at column 6.
            accessorySummary.loadSummary().use { cursor ->
                while(cursor.moveToNext()) {
                    val referenceId = cursor.getLong(0)
                    val parentId = cursor.getLongOrNull(1)
                    val type = cursor.getStringOrNull(2)
                    val versionLanguage = cursor.getStringOrNull(3)
                    val name = cursor.getStringOrNull(4)
                    val thumbnailId = cursor.getLong(5)
                    val downloadedDoc = itemVersions.manager.documents.readDocument(cursor, 6)
                    val dbId = downloadedDoc.dbId()
                    // Groups are keyed by the document's dbId and created on the first row for
                    // that dbId, so later rows for the same document keep the first row's
                    // referenceId.
                    val documentGroup = groups.getOrPut(dbId) {
                        AccessoryIndexLoader.AccessoryIndex(
                            dbId,
                            referenceId)
                    }
                    val version = AccessorySummary(
                        parentId?.toString(),
                        type,
                        versionLanguage,
                        name,
                        thumbnailId)
                    // Versions are bucketed by title; rows sharing a title append to one list in
                    // cursor order.
                    documentGroup.itemsByKey.getOrPut(version.title) { mutableListOf() }
                        .add(version)
                    // When several rows share a dbId, the last row's document overwrites the
                    // earlier ones.
                    downloads[dbId] = downloadedDoc
                }
            }
            // Collects, per dbId, each chosen summary whose link no longer matches its document
            // URL; this map is all that setSummaries receives.
            val merges: MutableMap<Long, AccessorySummary> = mutableMapOf()
            val screenFormat = if (ModelConfiguration.isASmartphone) "portrait" else "landscape"
            // Caches each assembly's translation choice so fetchCatalog runs once per assemblyId
            // rather than once per group.
            val assemblyKeys: MutableMap<Long, TranslationChoice> = mutableMapOf()
            groups.forEach { (status, group) ->
                val choice = assemblyKeys.getOrPut(group.assemblyId) {
                    itemVersions.manager.getCatalogs().fetchCatalog(group.assemblyId).translationChoice
                }
                // Index the catalog's preferred language if present, else its fallback, else none
                if (choice.hasPreferredLanguage() && group.itemsByKey.containsKey(choice.preferredLanguage())) {
                    group.addToIndex(choice.preferredLanguage())
                } else if (choice.hasFallbackLanguage() && group.itemsByKey.containsKey(choice.fallbackLanguage())) {
                    group.addToIndex(choice.fallbackLanguage())
                } else {
                    group.addToIndex(null)
                }
                // Example: on a smartphone, a group that indexed a "portrait" entry uses the key
                // "portrait"; if it only has "landscape", the key falls back to null.
                val indexKey = if (group.indexedItems.containsKey(screenFormat)) screenFormat else null
                val summary = group.firstByKey(indexKey)
                summary?.apply {
                    // status is the group's dbId key, so this looks up the document read from the
                    // same rows.
                    downloads[status]?.also { document ->
                        if(link != document.url()) {
                            merges[status] = this
                            val fileName = Model.files().fileNoDownload(document)
                            // A null file name means there is no local copy to delete.
                            if (fileName != null) {
                                Model.files().delete(fileName)
                            }
                        }
                    }
                }
            }
            accessorySummary.setSummaries(merges)
        }
        // These closes run after both summary sources are processed, whether or not the reset
        // branch above ran.
        source.accessories.manager.storage.catalogView().partSearchActions().closeParts()
        source.shades.manager.storage.catalogView().shadeSearchActions().closeShades()
        source.furnitures.manager.storage.catalogView().furnitureActions().dismissFurniture()
        source.dressingThemes.themeQuery.dismissShades()

        val documents = source.documents
        val shouldRecord = ModelConfiguration.isDebugDownloadEnabled
        if ( shouldRecord ) {
            // Cleared first so the list holds only this pass's entries: the column 0 id and the
            // column 2 string of every document row.
            DocumentRepository.pendingDocuments.clear()
            documents.manager.storage.catalogView().documentQuery().use { cursor ->
                while (cursor.moveToNext()) {
                    DocumentRepository.pendingDocuments.add(Pair2(cursor.getLong(0), cursor.getString(2)))
                }
            }
        }
        // The shared storage is finished last, after every per-table finish: the cache state
        // records the post-process as done.
        CacheStateStore.updateCacheState(DatabaseModule.instance!!.configurationStore.implementation!!, isPostProcessFinished = true)

        // The step counter is set before progress is computed, so the returned value includes this
        // step.
        DownloadState.currentSteps = 10
        println("DownloadState : Post processed finished")
        return DownloadState.computeProgress(false)
    }
}
