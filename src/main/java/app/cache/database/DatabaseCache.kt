/*
 * Maps each cache type to one table object, built lazily by the type's factory and kept in caches
 * until clearAll, and answers the catalogue view's requests by casting particular tables to the
 * interfaces asked for. Creation and upgrade make the bookkeeping tables first and then each table
 * in type order; an upgrade keeps a table only when cached JSON is enabled and its schema is old
 * enough. stateFor walks the download stages in order, then checks the age of the last complete
 * download. The remaining queries read or delete rows by _id and read refresh dates.
 */
package app.cache.database

import app.catalog.view.action.CatalogActions
import app.catalog.view.action.CategoryActions
import app.catalog.view.action.CollectionSearchActions
import app.catalog.view.action.FieldActions
import app.catalog.view.action.FilterActions
import app.catalog.view.action.FurnitureActions
import app.catalog.view.action.GroupActions
import app.catalog.view.action.GroupSearchActions
import app.catalog.view.action.HeaderActions
import app.catalog.view.action.ItemActions
import app.catalog.view.action.ItemCountProvider
import app.catalog.view.action.ItemIdsProvider
import app.catalog.view.action.LoadAllAction
import app.catalog.view.action.PartSearchActions
import app.catalog.view.action.PriceActions
import app.catalog.view.action.PriceResetActions
import app.catalog.view.action.PriceUpdateActions
import app.catalog.view.action.ProductActions
import app.catalog.view.action.ProductListActions
import app.catalog.view.action.ProductSearchActions
import app.catalog.view.action.ReloadAction
import app.catalog.view.action.ResetAction
import app.catalog.view.action.ResultActions
import app.catalog.view.action.SelectionActions
import app.catalog.view.action.SelectionFilterActions
import app.catalog.view.action.SetActions
import app.catalog.view.action.ShadeActions
import app.catalog.view.action.ShadeSearchActions
import app.catalog.view.action.SortActions
import app.catalog.view.action.SummaryActions
import app.catalog.view2.CatalogView
import app.common.function.Callback
import app.data.cached.DataLayerManager
import app.preferences.AppPreferences
import app.targets.loader.DataRequirement
import app.targets.loader.DateFormats
import app.core.common.data.database.BaseDatabase
import app.database.tables.QueryBuilder
import app.database.tables.TypedCursor
import app.project.search.ProjectSearchCache
import app.project.search.ProjectSearchFetcher
import com.talrerel.osmose.core.model.application.Model
import com.talrerel.osmose.core.model.configuration.ModelConfiguration
import io.reactivex.rxjava3.core.Flowable
import java.text.ParseException
import java.util.concurrent.TimeUnit
import com.talrerel.osmose.core.model.enums.api.APIEndpoint

/**
 * The catalogue cache database (catalog_cache.db): one cache table per [CacheType], created on
 * first use through its [TableFactory], plus the bookkeeping tables refresh_dates, cache_state and
 * TempRawData.
 */
class DatabaseCache : BaseDatabase(), CatalogView {

    /**
     * Table objects built so far, keyed by type; get fills it under this object's lock and
     * clearAll empties it, after which the next get asks the factory again.
     */
    val caches = HashMap<CacheType, Table>()

    /** Returns the table of the given type, creating and caching it on first use. */
    @Synchronized
    operator fun get(cacheType: CacheType): Table {
        // Check and build happen under the one lock, so two threads asking for the same type at
        // once end up with one shared table object.
        var table = caches[cacheType]
        if (table == null) {
            table = cacheType.factory(this)
            caches[cacheType] = table
        }
        return table
    }

    /**
     * Both aliases go through get, so all three names return the same cached object for a type.
     */
    fun getCache(cacheType: CacheType): Table = this[cacheType]

    fun getTable(tableType: CacheType): Table = this[tableType]

    /** Runs [action] in one transaction. */
    fun transaction(action: () -> Unit) = run(action)

    /**
     * The state tables come first; then every type in declaration order is built through get and
     * its create is run, so afterwards caches holds a table for each type.
     */
    override fun onCreate() {
        createStateTables()
        for (cacheType in CacheType.values()) {
            this[cacheType].create()
        }
    }

    /**
     * Resets every cache table to the new schema: tables whose schema is not newer than the
     * previous version may be kept (see [CacheResetAction]), the others are dropped and created
     * again.
     */
    override fun onUpgrade(oldVersion: Int, newVersion: Int): Boolean {
        // The reset covers every table (no single type) and receives the old version; it runs
        // before the state tables are ensured, which leaves them intact because createStateTables
        // only makes tables that are missing.
        CacheResetAction(this, true, true, oldVersion, null).invoke()
        createStateTables()
        for (cacheType in CacheType.values()) {
            val table = this[cacheType]
            // create is skipped only when cached JSON is enabled and the table's schema version,
            // raised to at least 96, is not above oldVersion. With oldVersion 100, a table at
            // version 98 is kept and one at 102 is created again; a table at version 40 counts as
            // 96, so with oldVersion 95 it is created again. With cached JSON off, every table is
            // created.
            if (!(isCachedJsonAllowed(true) && Math.max(96, table.getSchemaVersion()) <= oldVersion)) {
                table.create()
            }
        }
        return false
    }

    /** Tables are kept over a schema upgrade only when the server's cached JSON files are used. */
    fun isCachedJsonAllowed(dropTables: Boolean): Boolean =
        dropTables && Model.controller().isCachedJsonEnabled

    /**
     * Clears the downloaded data of [table] (all tables when [clearAll]), so that the next
     * download fetches it again. Errors go to [errorCallback].
     */
    fun sync(clearAll: Boolean, table: CacheType?, errorCallback: Callback<in Throwable>?) {
        try {
            // The reset goes through run, as transaction does, so it is done as one transaction.
            run(CacheResetAction(this, clearAll, false, 0, table))
        } catch (e: Throwable) {
            // With a callback the error is only reported and sync returns normally; without one it
            // is thrown again to the caller.
            errorCallback?.call(e) ?: throw e
        }
    }

    /**
     * The state of the catalogue for [downloadMode]: EMPTY until the API step has finished,
     * NEEDS_POST_PROCESS until its post-process has, FILES_TO_DOWNLOAD while the mode's documents
     * are not all there (partial ones count when [allowPartials]), then OUTDATED or
     * REFRESH_RECOMMANDED by the days since the last complete download (LAST_CACHE_UPDATE, set by
     * NextEndpointAction) against ModelConfiguration's day counts (0 turns a check off), else OK.
     */
    fun stateFor(downloadMode: DataRequirement, allowPartials: Boolean): CacheState {
        // Held state values win; only when CacheStateStore has none is the state read from the
        // database through CurrentStateReader, and implementation must then be non-null.
        val state = CacheStateStore.cacheStateValues ?: CurrentStateReader(implementation!!).invoke()
        // The checks follow the download stages, so the first unfinished one is reported: if the
        // post-process has not run, NEEDS_POST_PROCESS comes back even when documents are also
        // missing.
        if (!state.isApiDownloadFinished) return CacheState.EMPTY
        if (!state.isPostProcessFinished) return CacheState.NEEDS_POST_PROCESS
        if (!DataLayerManager.instance!!.getDocuments().hasDocuments(downloadMode, allowPartials)) {
            return CacheState.FILES_TO_DOWNLOAD
        }
        // A date that is missing or fails to parse gives OK at once: without a last update there
        // is no age to compare.
        val lastUpdate = try {
            AppPreferences.preferences.getString("LAST_CACHE_UPDATE", null)?.let { DateFormats.parseDbDate(it) }
        } catch (e: ParseException) {
            null
        } ?: return CacheState.OK
        // Whole days, rounded down: an update 47 hours ago gives 1, and a clock set before the
        // update gives a negative count, which meets neither threshold.
        val days = TimeUnit.MILLISECONDS.toDays(System.currentTimeMillis() - lastUpdate.time)
        return when {
            // Outdated is tested first, so with 30 and 7 as the two day counts an age of 40 gives
            // OUTDATED, 10 gives REFRESH_RECOMMANDED and 3 gives OK.
            ModelConfiguration.daysBeforeOutdatedCache > 0 && days >= ModelConfiguration.daysBeforeOutdatedCache -> CacheState.OUTDATED
            ModelConfiguration.daysBeforeRefreshSuggestion > 0 && days >= ModelConfiguration.daysBeforeRefreshSuggestion -> CacheState.REFRESH_RECOMMANDED
            else -> CacheState.OK
        }
    }

    /** Deletes the rows of [tableName] whose _id is in [ids]; emits the count of deleted rows. */
    fun deleteByIds(tableName: String, ids: List<Long>): Flowable<Long> = Flowable.fromCallable {
        // The delete runs when the Flowable is subscribed, not when deleteByIds is called, and
        // again for each subscription; the count is the database's return value widened to Long.
        implementation!!.delete(tableName, QueryBuilder.inClause(tableName, "_id", ids)).toLong()
    }

    /** The ids of the rows of [tableName], as sent to the server's removal route. */
    fun <T : Any> getIds(tableName: String): List<Long> {
        // Only _id is selected, so column 0 of each row is the id.
        val query = QueryBuilder().select(tableName, false, "_id").from(tableName).toString()
        val ids = ArrayList<Long>()
        // use closes the cursor when reading ends or throws; ids keep the order the query returns.
        implementation!!.query(query, TypedCursor.DataType.LONG).use { cursor ->
            while (cursor.moveToNext()) {
                ids.add(cursor.getLong(0))
            }
        }
        return ids
    }

    /** The last server date (epoch seconds) stored for [tableName] in refresh_dates, 0 if none. */
    fun lastUpdateDate(tableName: String): Long {
        // MAX over all rows for that name, since a table may have several refresh rows; the newest
        // timestamp wins.
        val query = QueryBuilder()
            .selectMax("refresh_dates", "timestamp")
            .from("refresh_dates")
            .whereEqualTo("refresh_dates", "table_name", tableName)
            .toString()
        // An aggregate without GROUP BY gives one row even when no row matches, with a NULL value
        // that becomes 0 here; the else branch covers a cursor with no row at all.
        return implementation!!.query(query, TypedCursor.DataType.LONG).use { cursor ->
            if (cursor.moveToNext()) cursor.getLongObject(0) ?: 0L else 0L
        }
    }

    /**
     * Every statement is CREATE TABLE IF NOT EXISTS, so it runs on each create and upgrade without
     * touching rows already there.
     */
    private fun createStateTables() {
        val database = implementation!!
        // refresh_dates holds one row per refresh of a table, read back by lastUpdateDate.
        database.execSql(
            "CREATE TABLE IF NOT EXISTS refresh_dates (" +
                "_id INTEGER PRIMARY KEY," +
                "table_name TEXT NOT NULL," +
                "timestamp INTEGER NOT NULL " +
                ")"
        )
        // cache_state holds the API and post-process stage flags and two size counters.
        database.execSql(
            "CREATE TABLE IF NOT EXISTS cache_state (" +
                "_id INTEGER PRIMARY KEY," +
                "is_api_download_finished BOOLEAN," +
                "is_post_process_finished BOOLEAN," +
                "last_json_size INTEGER," +
                "last_estimated_document_size INTEGER " +
                ")"
        )
        // TempRawData holds generic rows of four long, five text and two boolean columns.
        database.execSql(
            "CREATE TABLE IF NOT EXISTS TempRawData (" +
                "_id INTEGER PRIMARY KEY," +
                "raw_long_1 INTEGER,raw_long_2 INTEGER,raw_long_3 INTEGER,raw_long_4 INTEGER," +
                "raw_string_1 TEXT,raw_string_2 TEXT,raw_string_3 TEXT,raw_string_4 TEXT,raw_string_5 TEXT," +
                "raw_boolean_1 BOOLEAN,raw_boolean_2 BOOLEAN " +
                ")"
        )
    }

    // ------------------------------------- CatalogView -------------------------------------

    override fun resetAction() = this[CacheType.ZONE_LINKS] as ResetAction
    /**
     * Each view interface is served by one cache table cast to it; the call builds the table if
     * needed, and the cast throws ClassCastException when the factory's table does not implement
     * that interface.
     */
    override fun itemActions() = this[CacheType.ASSEMBLY_THEME_LINKS] as ItemActions
    override fun selectionActions() = this[CacheType.OPTIONS] as SelectionActions
    override fun shadeSearchActions() = this[CacheType.SHADES] as ShadeSearchActions
    override fun itemCountProvider() = this[CacheType.FURNITURE_VARIANTS_LINK] as ItemCountProvider
    override fun projectSearchCache() = this[CacheType.ACCESSORY_ZONES] as ProjectSearchCache
    override fun categoryActions() = this[CacheType.CATALOGS] as CategoryActions
    override fun productSearchActions() = this[CacheType.SERVER_CAPTURES] as ProductSearchActions
    override fun filterActions() = this[CacheType.DOCUMENTS] as FilterActions
    override fun groupActions() = this[CacheType.COLLECTIONS] as GroupActions
    override fun resultActions() = this[CacheType.THEME_LINKS] as ResultActions
    override fun itemIdsProvider() = this[CacheType.FURNITURE_VIDEO_LINKS] as ItemIdsProvider
    override fun priceActions() = this[CacheType.PREDEFINED_PROJECTS] as PriceActions
    override fun priceResetActions() = this[CacheType.STRUCTURES] as PriceResetActions
    override fun priceUpdateActions() = this[CacheType.PRICE_CONFIGURATION_LINKS] as PriceUpdateActions
    override fun categories() = this[CacheType.CATEGORIES] as CatalogActions
    override fun groupSearchActions() = this[CacheType.SHADE_CATEGORIES] as GroupSearchActions
    override fun sortActions() = this[CacheType.ASSEMBLY_THEMES] as SortActions
    override fun furnitureActions() = this[CacheType.FURNITURES] as FurnitureActions
    override fun reloadAction() = this[CacheType.USER_INFOS] as ReloadAction
    override fun productListActions() = this[CacheType.PRODUCT_SHEET_FIELDS] as ProductListActions
    override fun summaryActions() = this[CacheType.PHOTO_VERSIONS] as SummaryActions
    override fun shadeActions() = this[CacheType.THEMES] as ShadeActions
    override fun loadAllAction() = this[CacheType.VERSION] as LoadAllAction
    override fun setActions() = this[CacheType.LANGS] as SetActions
    override fun headerActions() = this[CacheType.OPTION_ITEMS] as HeaderActions
    override fun priceConfigurations() = this[CacheType.PRICE_CONFIGURATIONS] as ProductActions
    override fun fieldActions() = this[CacheType.DYNAMIC_FIELD_LINKS] as FieldActions
    override fun collectionSearchActions() = this[CacheType.ASSEMBLY_LOCATIONS] as CollectionSearchActions
    override fun projectSearchFetcher() = this[CacheType.ACCESSORY_LOCATIONS] as ProjectSearchFetcher
    override fun partSearchActions() = this[CacheType.ACCESSORIES] as PartSearchActions
    /**
     * A second SummaryActions, from the video versions table, next to summaryActions, which uses
     * the photo versions table.
     */
    override fun secondarySummaryActions() = this[CacheType.VIDEO_VERSIONS] as SummaryActions
    override fun zones() = this[CacheType.ZONES] as SelectionFilterActions

    /** Drops the cached table objects; they are built again on next use. */
    override fun clearAll() {
        // Rows and schemas in the database stay as they are; only the objects held in caches go.
        caches.clear()
    }

    /**
     * The cache tables, each with the factory that builds it and the server endpoint that fills
     * it. Maps keyed by type tell, per table, whether the server diff is used.
     */
    enum class CacheType(val factory: TableFactory, val endpoint: APIEndpoint) {
        /**
         * Declaration order is the order onCreate and onUpgrade create the tables in; each factory
         * is called with this database when get first meets the type.
         */
        USER_INFOS(TableFactory.userInfos, APIEndpoint.USER_INFOS),
        VERSION(TableFactory.version, APIEndpoint.VERSION),
        LANGS(TableFactory.langs, APIEndpoint.LANGS),
        CATALOG_LANG_LINKS(TableFactory.catalogLangLinks, APIEndpoint.CATALOG_LANG_LINKS),
        CATALOGS(TableFactory.catalogs, APIEndpoint.CATALOGS),
        CATALOG_CONFIGURATIONS(TableFactory.catalogConfigurations, APIEndpoint.CATALOG_CONFIGURATIONS),
        COMPANIES(TableFactory.companies, APIEndpoint.COMPANIES),
        CATEGORIES(TableFactory.categories, APIEndpoint.CATEGORIES),
        CATEGORY_CAPTURE_LINKS(TableFactory.captureLinks, APIEndpoint.CATEGORY_CAPTURE_LINKS),
        COLLECTIONS(TableFactory.collections, APIEndpoint.COLLECTIONS),
        STRUCTURES(TableFactory.structures, APIEndpoint.STRUCTURES),
        FURNITURES(TableFactory.furnitures, APIEndpoint.FURNITURES),
        FURNITURE_VARIANTS(TableFactory.furnitureVariants, APIEndpoint.FURNITURE_VARIANTS),
        FURNITURE_VARIANTS_LINK(TableFactory.furnitureVariantLinks, APIEndpoint.FURNITURE_VARIANTS_LINK),
        FURNITURE_VIDEO_LINKS(TableFactory.furnitureVideoLinks, APIEndpoint.FURNITURE_VIDEO_LINKS),
        ACCESSORIES(TableFactory.accessories, APIEndpoint.ACCESSORIES),
        ACCESSORY_LOCATIONS(TableFactory.accessoryLocations, APIEndpoint.ACCESSORY_LOCATIONS),
        ACCESSORY_ZONES(TableFactory.accessoryZones, APIEndpoint.ACCESSORY_ZONES),
        ASSEMBLY_CONFIGURATIONS(TableFactory.assemblyConfigurations, APIEndpoint.ASSEMBLY_CONFIGURATIONS),
        ASSEMBLY_LINKS(TableFactory.assemblyLinks, APIEndpoint.ASSEMBLY_LINKS),
        ASSEMBLY_LOCATIONS(TableFactory.assemblyLocations, APIEndpoint.ASSEMBLY_LOCATIONS),
        ASSEMBLY_LOCATION_LINKS(TableFactory.assemblyLocationLinks, APIEndpoint.ASSEMBLY_LOCATION_LINKS),
        ASSEMBLY_THEMES(TableFactory.assemblyThemes, APIEndpoint.ASSEMBLY_THEMES),
        ASSEMBLY_THEME_LINKS(TableFactory.assemblyThemeLinks, APIEndpoint.ASSEMBLY_THEME_LINKS),
        DRESSING_CONFIGURATIONS(TableFactory.dressingConfigurations, APIEndpoint.DRESSING_CONFIGURATIONS),
        DRESSING_SHADE_LINKS(TableFactory.dressingShadeLinks, APIEndpoint.DRESSING_SHADE_LINKS),
        DYNAMIC_FIELD_LINKS(TableFactory.dynamicFieldLinks, APIEndpoint.DYNAMIC_FIELD_LINKS),
        HOMEPAGES(TableFactory.homePages, APIEndpoint.HOMEPAGES),
        OPTIONS(TableFactory.options, APIEndpoint.OPTIONS),
        OPTION_ITEMS(TableFactory.optionItems, APIEndpoint.OPTION_ITEMS),
        PHOTO_VERSIONS(TableFactory.photoVersions, APIEndpoint.PHOTO_VERSIONS),
        VIDEO_VERSIONS(TableFactory.videoVersions, APIEndpoint.VIDEO_VERSIONS),
        POINTS_OF_INFORMATION(TableFactory.pointsOfInformation, APIEndpoint.POINTS_OF_INFORMATION),
        /**
         * The one entry whose name differs from its endpoint's.
         */
        PPOIS(TableFactory.photoPoints, APIEndpoint.PHOTO_POINTS_OF_INFORMATION),
        PREDEFINED_PROJECTS(TableFactory.predefinedProjects, APIEndpoint.PREDEFINED_PROJECTS),
        PRICE_CONFIGURATIONS(TableFactory.priceConfigurations, APIEndpoint.PRICE_CONFIGURATIONS),
        PRICE_CONFIGURATION_LINKS(TableFactory.priceConfigurationLinks, APIEndpoint.PRICE_CONFIGURATION_LINKS),
        PRODUCT_SHEET_FIELDS(TableFactory.productSheetFields, APIEndpoint.PRODUCT_SHEET_FIELDS),
        SERVER_CAPTURES(TableFactory.serverCaptures, APIEndpoint.SERVER_CAPTURES),
        SHADES(TableFactory.shades, APIEndpoint.SHADES),
        SHADE_CATEGORIES(TableFactory.shadeCategories, APIEndpoint.SHADE_CATEGORIES),
        SHADE_CATEGORY_LINKS(TableFactory.shadeCategoryLinks, APIEndpoint.SHADE_CATEGORY_LINKS),
        TAGS(TableFactory.tags, APIEndpoint.TAGS),
        TAG_LINKS(TableFactory.tagLinks, APIEndpoint.TAG_LINKS),
        THEMES(TableFactory.themes, APIEndpoint.THEMES),
        THEME_LINKS(TableFactory.themeLinks, APIEndpoint.THEME_LINKS),
        TRENDS(TableFactory.trends, APIEndpoint.TRENDS),
        VIDEOS(TableFactory.videos, APIEndpoint.VIDEOS),
        ZONES(TableFactory.zones, APIEndpoint.ZONES),
        ZONE_LINKS(TableFactory.zoneLinks, APIEndpoint.ZONE_LINKS),
        DOCUMENTS(TableFactory.documents, APIEndpoint.DOCUMENTS);
    }
}
