/*
 * Manages the "accessories" cache table and its companion accessories_cc_search table. create
 * builds both tables and their indexes, prepareTable drops or empties them, sendCall maps incoming
 * records through AccessoryMapper, and closeParts rebuilds the search table from config_choice.
 * addPart and searchParts join accessories to assembly_link and assembly_locations through
 * addJoins, optionally filtering through accessories_cc_search. clearParts removes rows that no
 * longer have a parent across assembly_link, assembly_configuration and accessories. A
 * configChoice filter only matches once closeParts has filled the search table.
 */
package app.accessories

import app.configurator3.rebuildSearchIndex
import app.common.Pair2
import app.data.cached.DbRow
import app.data.cached.DataLayerManager.DataLayerType
import app.catalog.view.action.PartSearchActions
import app.cache.tables2.CacheTable
import app.cache.database.DatabaseCache
import app.cache.tables.AccessoryIndexes
import app.database.tables.QueryBuilder
import app.database.tables.QueryBuilder.SortOrder
import app.database.tables.TableValues
import app.database.tables.TypedCursor.DataType
import app.database.tables.ValueMap
import app.database.tables.deleteReferencedRows
import com.talrerel.osmose.core.model.enums.SortingOrder
import com.talrerel.osmose.core.model.interfaces.parts.PartInstance
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.api.ApiCall
import io.reactivex.rxjava3.core.Flowable

/**
 * Accessories table requester.
 */
class AccessoryTable(
    cacheManager: DatabaseCache,
    dataLayerType: DataLayerType?
) : CacheTable(cacheManager, dataLayerType), PartSearchActions {

    override val tableName: String get() = "accessories"

    override val linkedTables: List<Pair2<String, String>> get() = emptyList()

    /**
     * The column order declared here is mirrored by the 29 leading entries of the type array in
     * searchParts, so adding, removing or reordering a column means updating that array too.
     */
    override fun create() {
        database.execSql(
            "CREATE TABLE accessories (" +
                    "_id INTEGER PRIMARY KEY," +
                    "name VARCHAR," +
                    "description VARCHAR," +
                    "categories VARCHAR," +
                    "price REAL," +
                    "ecotax REAL," +
                    "catalog_id INTEGER," +
                    "reference VARCHAR," +
                    "internal_reference VARCHAR," +
                    "surface REAL," +
                    "opacity_style VARCHAR," +
                    "rotation_style VARCHAR," +
                    "incremental_anchor_id VARCHAR," +
                    "x REAL," +
                    "y REAL," +
                    "z REAL," +
                    "volume_checker_x REAL," +
                    "volume_checker_y REAL," +
                    "volume_checker_z REAL," +
                    "volume_checker_offset_x REAL," +
                    "volume_checker_offset_y REAL," +
                    "volume_checker_offset_z REAL," +
                    "position INTEGER," +
                    "family TEXT," +
                    "classifier TEXT," +
                    "is_modular BOOLEAN," +
                    "config_choice TEXT," +
                    "is_empty BOOLEAN," +
                    "is_business BOOLEAN " +
                    ")"
        )

        // The catalog id index is created only after the accessories table exists, since it needs
        // that table.
        database.execSql(AccessoryIndexes.catalogIdIndex)

        // custom table to perform search with soft delimiter "|"
        database.execSql(
            "CREATE TABLE accessories_cc_search (" +
                    "_id INTEGER," +
                    "config_choice TEXT" +
                    ");"
        )

        // Likewise, this index must follow the creation of accessories_cc_search.
        database.execSql(AccessoryIndexes.ccSearchIndex)
    }

    /**
     * With force set, both tables are dropped and the schema is gone. Otherwise both are kept, and
     * delete is called with a null where clause on each.
     */
    override fun prepareTable(force: Boolean) {
        if (force) {
            database.execSql("DROP TABLE IF EXISTS accessories")
        } else {
            database.delete("accessories", null)
        }
        if (force) {
            database.execSql("DROP TABLE IF EXISTS accessories_cc_search")
        } else {
            database.delete("accessories_cc_search", null)
        }
    }

    /**
     * The ApiCall is not used; each record is mapped on its own, and a record that makes
     * AccessoryMapper throw terminates the returned Flowable with that error.
     */
    override fun sendCall(call: ApiCall, content: Flowable<ValueMap>): Flowable<TableValues> {
        return content.map(AccessoryMapper)
    }

    /**
     * Hands rebuildSearchIndex the source table, the search table and the pipe-delimited
     * config_choice column, so that addJoins can filter on single config choice values.
     */
    override fun closeParts() {
        rebuildSearchIndex(
            this,
            "accessories",
            "accessories_cc_search",
            "config_choice"
        )
    }

    /**
     * Answers whether at least one assembly_link row links an accessory to the given part location
     * and container. The result is a single-row DbRow whose one column is read as BOOLEAN.
     */
    override fun addPart(
        accessoryId: Long?,
        modelReference: String?,
        configChoice: String?,
        partInstance: PartInstance
    ): DbRow {

        // The subquery selects assembly_link._id through the same joins as searchParts. A null
        // accessoryId or modelReference leaves that filter out, and modelReference is compared
        // with internal_reference, not name.
        val subQuery = QueryBuilder(200, null).apply {
            select("assembly_link", true, "_id")
            from("accessories")
            addJoins(this, partInstance, configChoice)
            accessoryId?.let {
                whereLongEqual("assembly_link", "accessory_id", it)
            }
            modelReference?.let {
                whereEqualTo("accessories", "internal_reference", it)
            }
        }

        // The resulting SQL has the shape " SELECT  CAST(( CASE WHEN EXISTS (<subquery>) THEN 1
        // ELSE 0 END ) AS INTEGER)", so exactly one row with 1 or 0 comes back even when nothing
        // matches.
        val query = StringBuilder(300)
            .append(" SELECT ")
            .append(" CAST((")
            .append(
                StringBuilder(300)
                    .append(" CASE WHEN EXISTS (")
                    .append(subQuery.toString())
                    .append(") THEN ")
                    .append(1)
                    .append(" ELSE ")
                    .append(0)
                    .append(" END ")
                    .toString()
            )
            .append(") AS ")
            .append("INTEGER")
            .append(")")
            .toString()

        return database.query(query, DataType.BOOLEAN)
    }

    /**
     * Lists the accessories that can be placed at partLocation under partCompatibility. Each row
     * carries the accessory's columns, the location's parent id and the matching
     * assembly_locations ids, and the rows are ordered by sorting. isModular and target are not
     * used in the query.
     */
    override fun searchParts(
        accessoryId: Long?,
        name: String?,
        configChoice: String?,
        target: Configuration,
        partLocation: PartInstance.PartLocation,
        partCompatibility: PartInstance.PartCompatibility,
        isModular: Boolean,
        sorting: SortingOrder?
    ): DbRow {

        val query = QueryBuilder(2000, null).apply {
            select("accessories", true)
            // partLocation.parentId is added as a literal column, so every result row repeats the
            // same value.
            selectLiteral(partLocation.parentId, false)
            select("assembly_locations", false, "_id", "internal_id")
            from("accessories")
            // WHERE clauses
            val overallPosition = PartInstance.from(null, partLocation, partCompatibility)
            addJoins(this, overallPosition, configChoice)
            accessoryId?.let { whereLongEqual("accessories", "_id", it) }
            name?.let {
                // The name parameter is matched exactly against internal_reference, not against
                // the name column.
                val columnInArgument = "internal_reference"
                whereEqualTo("accessories", columnInArgument, it)
            }
            // ORDER BY clause, chosen by the ordinal of the sorting order
            when (sorting?.ordinal) {
                // The mapping depends on SortingOrder's declaration order: ordinal 1 sorts by
                // position, 4 and 5 by name ascending and descending, and 6 and 7 by price. A null
                // sorting, or ordinal 0, 2, 3 or any value above 7, falls back to name ascending.
                // Reordering the enum constants silently changes the sort.
                1 ->
                    orderBy("accessories", "position", SortOrder.ASC)

                4 ->
                    orderBy("accessories", "name", SortOrder.ASC)

                5 ->
                    orderBy("accessories", "name", SortOrder.DESC)

                6 ->
                    orderBy("accessories", "price", SortOrder.ASC)

                7 ->
                    orderBy("accessories", "price", SortOrder.DESC)

                else ->
                    orderBy("accessories", "name", SortOrder.ASC)
            }
        }

        // The 32 types line up with the selected columns: indexes 0–28 follow the accessories
        // columns in create order (0 _id, 4 price, 12 incremental_anchor_id, 22 position, 28
        // is_business), 29 is the parentId literal, and 30 and 31 are assembly_locations _id and
        // internal_id. Because every index from 0 to 31 has a branch, the else branch is never
        // reached.
        return database.query(
            query.toString(),
            *Array(32) { i ->
                when (i) {
                    0 -> DataType.LONG
                    1 -> DataType.STRING
                    2 -> DataType.STRING
                    3 -> DataType.STRING
                    4 -> DataType.BIG_DECIMAL
                    5 -> DataType.BIG_DECIMAL
                    6 -> DataType.LONG
                    7 -> DataType.STRING
                    8 -> DataType.STRING
                    9 -> DataType.BIG_DECIMAL
                    10 -> DataType.STRING
                    11 -> DataType.STRING
                    12 -> DataType.BOOLEAN
                    13 -> DataType.BIG_DECIMAL
                    14 -> DataType.BIG_DECIMAL
                    15 -> DataType.BIG_DECIMAL
                    16 -> DataType.BIG_DECIMAL
                    17 -> DataType.BIG_DECIMAL
                    18 -> DataType.BIG_DECIMAL
                    19 -> DataType.BIG_DECIMAL
                    20 -> DataType.BIG_DECIMAL
                    21 -> DataType.BIG_DECIMAL
                    22 -> DataType.LONG
                    23 -> DataType.STRING
                    24 -> DataType.STRING
                    25 -> DataType.BOOLEAN
                    26 -> DataType.STRING
                    27 -> DataType.BOOLEAN
                    28 -> DataType.BOOLEAN
                    29 -> DataType.LONG
                    30 -> DataType.LONG
                    31 -> DataType.STRING
                    else -> DataType.LONG
                }
            }
        )
    }

    /**
     * Shared by addPart and searchParts. The joins are inner, so an accessory appears only if an
     * assembly_link row joins it with both the given location and the given container.
     */
    fun addJoins(query: QueryBuilder, instance: PartInstance, configChoice: String?) {
        val join = QueryBuilder.Join("assembly_link", "accessory_id", "accessories", "_id").apply {
            addEqualsLong("assembly_link", "location_id", instance.compatibility().targetId)
            addEqualsLong("assembly_link", "assembly_id", instance.compatibility().containerId)
        }
        query.innerJoin(join)
        // Each link brings in its location row through assembly_link.location_id, which supplies
        // the ids selected in searchParts.
        query.innerJoin(QueryBuilder.Join("assembly_locations", "_id", "assembly_link", "location_id"))

        // A null configChoice adds no join and so no filter. Otherwise only accessories with a
        // search-table row whose config_choice equals configChoice exactly are kept.
        if (configChoice != null) {
            val configChoiceJoinClause = QueryBuilder.Join("accessories_cc_search", "_id", "accessories", "_id").apply {
                addEqualsString("accessories_cc_search", "config_choice", configChoice)
            }
            query.innerJoin(configChoiceJoinClause)
        }
    }

    /**
     * The order of the four steps matters. Links and configurations whose assembly_id has no
     * furnitures row go first. Accessories with no remaining link go next, so an accessory that
     * was referenced only by an orphaned link disappears in the same pass. Links pointing at
     * accessories that no longer exist go last.
     */
    override fun clearParts() {
        deleteReferencedRows(database, "assembly_link", QueryBuilder(200, null).apply {
            select("assembly_link", true,"_id")
            from("assembly_link")
            leftJoin(QueryBuilder.Join("furnitures", "assembly_id", "assembly_link", "assembly_id"))
            // The left join plus a null check on furnitures._id picks the links for which no
            // furniture shares their assembly_id.
            whereLongEqual("furnitures", "_id", null)
        })
        deleteReferencedRows(database, "assembly_configuration", QueryBuilder(200, null).apply {
            select("assembly_configuration", true,"_id")
            from("assembly_configuration")
            leftJoin(QueryBuilder.Join("furnitures", "assembly_id", "assembly_configuration", "assembly_id"))
            whereLongEqual("furnitures", "_id", null)
        })
        deleteReferencedRows(database, "accessories", QueryBuilder(200, null).apply {
            select("accessories", true,"_id")
            from("accessories")
            leftJoin(QueryBuilder.Join("assembly_link", "accessory_id", "accessories", "_id"))
            // Here the null check on assembly_link._id after the left join picks accessories that
            // no link references.
            whereLongEqual("assembly_link", "_id", null)
        })
        deleteReferencedRows(database, "assembly_link", QueryBuilder(200, null).apply {
            select("assembly_link", true,"_id")
            from("assembly_link")
            leftJoin(QueryBuilder.Join("accessories", "_id", "assembly_link", "accessory_id"))
            whereLongEqual("accessories", "_id", null)
        })
    }

}
