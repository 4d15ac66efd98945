/*
 * Stores catalog categories in SQLite and answers the queries of CatalogActions. create() builds
 * the categories table and the category_links table that joins categories to furniture, and
 * sendCall picks one of three mappers to turn server rows into insert values. The read methods
 * build SQL with QueryBuilder and run it through database.query with a list of column types.
 * addCatalog and loadCatalog both append two computed flags from addCategoryJoins, which reads
 * category_links and the category_capture_links table that CaptureLinkTable creates.
 */
package app.cache.tables2

import app.cache.database.DatabaseCache
import app.cache.tables.CategoryIndexes
import app.catalog.view.action.CatalogActions
import app.data.cached.DataLayerManager
import app.data.cached.DbRow
import app.common.Pair2
import app.database.tables.QueryBuilder
import app.database.tables.TableValues
import app.database.tables.TypedCursor.DataType.BOOLEAN
import app.database.tables.TypedCursor.DataType.LONG
import app.database.tables.TypedCursor.DataType.STRING
import app.database.tables.ValueMap
import app.sync.furniture.CatalogRawMapper
import app.sync.furniture.CategoryTreeMapper
import com.talrerel.osmose.core.model.enums.SortingOrder
import com.talrerel.osmose.core.model.enums.api.ApiMode
import com.talrerel.osmose.core.model.objects.runtime.ItemSorting
import com.talrerel.osmose.core.model.objects.runtime.api.ApiCall
import com.talrerel.osmose.core.model.objects.server.Catalog
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Flowable

/**
 * Local SQlite storage for categories
 */
class CategoryTable(
    cacheManager: DatabaseCache,
    dataLayerType: DataLayerManager.DataLayerType?
) : CacheTable(cacheManager, dataLayerType), CatalogActions {

    public override val tableName: String
        get() = "categories"

    /**
     * The delete runs only when the returned Completable is subscribed to, not when synchronize is
     * called.
     */
    override fun synchronize(
        apiMode: ApiMode,
        force: Boolean,
        serverDiffConfiguration: Map<DatabaseCache.CacheType, Boolean>
    ): Completable {
        // Synchronizing only empties the TempRawData table and never fetches from the server
        // itself.
        return Completable.fromRunnable { database.delete("TempRawData", null) }
    }

    public override val linkedTables: List<Pair2<String, String>> get() {
        return listOf()
    }

    /**
     * @throws IllegalArgumentException if the call type is not supported
     */
    override fun sendCall(call: ApiCall, content: Flowable<ValueMap>): Flowable<TableValues> {
        // Dispatch on the ApiType ordinal
        when (call.type?.ordinal) {
            // Ordinal 0 maps each row to exactly one categories row. A null type has a null
            // ordinal and falls to the else branch, which throws as soon as sendCall is called
            // rather than inside the stream.
            0 ->
                return content.map(CategoryValuesMapper)
            1 ->
                return content.map(CatalogRawMapper)
            // flatMap lets CategoryTreeMapper, which is given the database, emit any number of
            // TableValues for one input row, unlike the one-to-one map in the other branches.
            2 ->
                return content.flatMap(CategoryTreeMapper(database))
            else ->
                throw IllegalArgumentException("Unsupported api type : ${call.type}")
        }
    }

    public override fun create() {
        database.execSql(
                "CREATE TABLE categories (" +
                        "_id INTEGER PRIMARY KEY," +
                        "parent_id INTEGER," +
                        "name TEXT," +
                        "reference TEXT," +
                        "has_furnitures BOOLEAN," +
                        "has_captures BOOLEAN," +
                        "has_predefined_projects BOOLEAN," +
                        "main_category BOOLEAN," +
                        "catalog_id INTEGER," +
                        "position INTEGER," +
                        "short_name TEXT," +
                        "subtitle TEXT," +
                        "photo_style TEXT," +
                        "parametric_entry_point TEXT," +
                        "children_order TEXT," +
                        "url TEXT " +
                        ")"
        )
        database.execSql(CategoryIndexes.parentIdIndex)
        database.execSql(CategoryIndexes.catalogIdIndex)
        database.execSql(CategoryIndexes.mainCategoryIndex)
        // category_links is created here, but prepareTable works only on tableName, categories, so
        // it never drops or clears this table.
        database.execSql(
                "CREATE TABLE category_links (" +
                        "_id INTEGER PRIMARY KEY," +
                        "category_id INTEGER," +
                        "furniture_id INTEGER " +
                        ")"
        )
        database.execSql("CREATE INDEX category_links_category_id_idx ON category_links(category_id ASC)")
        database.execSql("CREATE INDEX category_links_furniture_id_idx ON category_links(furniture_id ASC)")
    }

    override fun addCatalog(
        categoryId: Long?, categoryReference: String?, catalog: Catalog?,
        parentId: Long?, furnitureId: Long?, mainOnly: Boolean
    ): DbRow {

        val sorting: ItemSorting? = catalog?.sorting()
        var sortingOrder: SortingOrder? = sorting?.categories

        // When the catalog, its sorting or its category order is missing, the order comes from the
        // catalog that findCatalog(false) returns on the DataLayerManager singleton. The !!
        // operators throw NullPointerException if either of those is absent.
        if (catalog == null || sorting == null || sortingOrder == null) {
            sortingOrder = DataLayerManager.instance!!.catalogs.findCatalog(false)!!.sorting().categories
        }

        val query = QueryBuilder(600)
                .select("categories", true).let { addCategoryJoins(it); it }
                .from("categories")

        // With a furnitureId, an inner join on category_links keeps only the categories linked to
        // that furniture. For example, furnitureId 7 keeps the categories that have a
        // category_links row with furniture_id 7.
        furnitureId?.also { id ->
            query.innerJoin(
                    QueryBuilder.Join("category_links", "category_id", "categories", "_id")
                            .addEqualsLong("category_links", "furniture_id", id))
        }

        catalog?.also { c -> query.whereLongEqual("categories", "catalog_id", c.id) }
        // Any negative parentId becomes a test for parent_id equal to -1, so -5 and -1 select the
        // same rows. Zero or a positive id matches that exact parent_id.
        parentId?.also { id_ ->
            if (id_ < 0) {
                query.addCondition("categories", "parent_id", QueryBuilder.Operator.EQUAL, (-1L).toString())
            } else {
                query.whereLongEqual("categories", "parent_id", id_)
            }
        }
        if (mainOnly) {
            query.whereBoolean("categories", "main_category", true)
        }
        categoryId?.also { id -> query.whereLongEqual("categories", "_id", id) }
        categoryReference?.also { reference -> query.whereEqualTo("categories", "reference", reference) }
        // Dispatch on the SortingOrder ordinal
        when (sortingOrder?.ordinal) {
            // Only ordinals 1, 4 and 5 are told apart: 1 sorts by position, 4 by name ascending
            // and 5 by name descending. Every other ordinal, including a null one, falls back to
            // name ascending.
            1 ->
                query.orderBy("categories", "position", QueryBuilder.SortOrder.ASC)
            4 ->
                query.orderBy("categories", "name", QueryBuilder.SortOrder.ASC)
            5 ->
                query.orderBy("categories", "name", QueryBuilder.SortOrder.DESC)
            else ->
                query.orderBy("categories", "name", QueryBuilder.SortOrder.ASC)
        }

        val sql: String = query.toString()
        // The eighteen types match, in order, the sixteen columns declared in create() followed by
        // the two flags that addCategoryJoins appends, so a schema change must update this list
        // too.
        return database.query(sql,
                LONG, LONG, STRING, STRING, BOOLEAN, BOOLEAN, BOOLEAN, BOOLEAN, LONG, LONG, STRING, STRING,
                STRING, STRING, STRING, STRING, BOOLEAN, BOOLEAN)
    }


    /**
     * For each direct child of parentId, returns its _id and its two computed furniture and
     * capture flags, in the order matching the LONG, BOOLEAN, BOOLEAN types.
     */
    public override fun loadCatalog(parentId: Long): DbRow {
        val query = QueryBuilder(500)
                .select("categories", false, "_id").let { addCategoryJoins(it); it }
                .from("categories")
                .whereLongEqual("categories", "parent_id", parentId)
        return database.query(query.toString(), LONG, BOOLEAN, BOOLEAN)
    }

    /**
     * Lists every category's id, name and parent id with no filter and no ordering clause.
     */
    override fun listCategories(): DbRow {
        val query = QueryBuilder(60)
                .select("categories", false, "_id", "name", "parent_id")
                .from("categories")
        return database.query(query.toString(), LONG, STRING, LONG)
    }

    override fun prepareTable(drop: Boolean) {
        if (drop) {
            // Passing true drops the table so it is rebuilt from scratch; false keeps it and only
            // deletes its rows.
            database.execSql("DROP TABLE IF EXISTS " + tableName)
        } else {
            database.delete(tableName, null)
        }
    }

    /**
     * Appends two selected columns to query, each a CASE WHEN EXISTS subquery cast to INTEGER. The
     * first is 1 when the current categories row has at least one category_links row, else 0. The
     * second does the same for category_capture_links. The subqueries compare against
     * categories._id, so query must select from categories.
     */
    fun addCategoryJoins(query: QueryBuilder) {
        val hasFurnituresQuery = QueryBuilder(250)
        val furnitureLinksQuery = QueryBuilder(200)
        furnitureLinksQuery.select("category_links", false, "furniture_id")
                .from("category_links")
                .whereColumnEquals("category_links", "category_id", "categories", "_id")
        hasFurnituresQuery.caseWhenExists(furnitureLinksQuery, 1, 0)
        query.selectCast(hasFurnituresQuery, "INTEGER")

        // This flag is added second, so callers read it as the last BOOLEAN in their type lists.
        val hasCapturesQuery = QueryBuilder(250)
        val captureLinksQuery = QueryBuilder(200)
        captureLinksQuery.select("category_capture_links", false, "capture_id")
                .from("category_capture_links")
                .whereColumnEquals("category_capture_links", "category_id", "categories", "_id")
        hasCapturesQuery.caseWhenExists(captureLinksQuery, 1, 0)
        query.selectCast(hasCapturesQuery, "INTEGER")
    }
}
