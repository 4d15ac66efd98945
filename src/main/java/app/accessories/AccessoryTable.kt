package app.accessories

import app.configurator3.rebuildSearchIndex
import app.common.Pair2
import app.data.cached.DbRow
import app.main.core.base.data.cached.StorageManager
import app.catalog.view.action.PartSearchActions
import app.main.core.base.database.cache.CacheTable
import app.cache.database.DatabaseCache
import app.cache.tables.AccessoryIndexes
import app.database.tables.QueryBuilder
import app.database.tables.QueryBuilder.SortOrder
import app.database.tables.TableValues
import app.database.tables.TypedCursor.ValueType
import app.database.tables.ValueMap
import app.main.core.base.database.tables.deleteReferencedRows
import com.talrerel.osmose.core.model.enums.SortingOrder
import com.talrerel.osmose.core.model.interfaces.parts.PartInstance
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.api.ApiCall
import s1.b.a.b.i

/**
 * Accessories table requester.
 */
class AccessoryTable(
    cacheManager: DatabaseCache,
    provider: StorageManager?
) : CacheTable(cacheManager, provider), PartSearchActions {

    override fun tableName(): String = "accessories"

    override fun columnMappings(): List<Pair2<String, String>> = emptyList()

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

        database.execSql(AccessoryIndexes.catalogIdIndex)

        // custom table to perform search with soft delimiter "|"
        database.execSql(
            "CREATE TABLE accessories_cc_search (" +
                    "_id INTEGER," +
                    "config_choice TEXT" +
                    ");"
        )

        database.execSql(AccessoryIndexes.ccSearchIndex)
    }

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

    override fun sendCall(call: ApiCall, content: i<ValueMap>): i<TableValues> {
        return content.n(AccessoryMapper)
    }

    override fun close() {
        rebuildSearchIndex(
            this,
            "accessories",
            "accessories_cc_search",
            "config_choice"
        )
    }

    override fun addPart(
        accessoryId: Long?,
        modelReference: String?,
        configChoice: String?,
        partInstance: PartInstance
    ): DbRow {

        val subQuery = QueryBuilder(200, null).apply {
            select("assembly_link", true, "")
            from("accessories")
            addJoins(this, partInstance, configChoice)
            accessoryId?.let {
                whereLongEqual("assembly_link", "accessory_id", it)
            }
            modelReference?.let {
                whereEqualTo("accessories", "internal_reference", it)
            }
        }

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
            .append("")
            .append("INTEGER")
            .append(")")
            .toString()

        return database.query(query, ValueType.BOOLEAN)
    }

    override fun searchParts(
        accessoryId: Long?,
        name: String?,
        configChoice: String?,
        target: Configuration,
        partLocation: PartInstance.PartLocation,
        partCompatibility: PartInstance.PartCompatibility,
        isModular: Boolean,
        sorting: SortingOrder
    ): DbRow {

        val query = QueryBuilder(2000, null).apply {
            select("accessories", true)
            selectLiteral(partLocation.parentId, false)
            select("assembly_locations", false, "", "internal_id")
            from("accessories")
            // WHERE clauses
            val overallPosition = PartInstance.from(null, partLocation, partCompatibility)
            addJoins(this, overallPosition, configChoice)
            accessoryId?.let { whereLongEqual("accessories", "", it) }
            name?.let {
                val columnInArgument = "internal_reference"
                whereEqualTo("accessories", columnInArgument, it)
            }
            // ORDER BY clause, chosen by the ordinal of the sorting order
            when (sorting.ordinal) {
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

        return database.query(
            query.toString(),
            *Array(32) { i ->
                when (i) {
                    0 -> ValueType.LONG
                    1 -> ValueType.STRING
                    2 -> ValueType.STRING
                    3 -> ValueType.STRING
                    4 -> ValueType.BIG_DECIMAL
                    5 -> ValueType.BIG_DECIMAL
                    6 -> ValueType.LONG
                    7 -> ValueType.STRING
                    8 -> ValueType.STRING
                    9 -> ValueType.BIG_DECIMAL
                    10 -> ValueType.STRING
                    11 -> ValueType.STRING
                    12 -> ValueType.BOOLEAN
                    13 -> ValueType.BIG_DECIMAL
                    14 -> ValueType.BIG_DECIMAL
                    15 -> ValueType.BIG_DECIMAL
                    16 -> ValueType.BIG_DECIMAL
                    17 -> ValueType.BIG_DECIMAL
                    18 -> ValueType.BIG_DECIMAL
                    19 -> ValueType.BIG_DECIMAL
                    20 -> ValueType.BIG_DECIMAL
                    21 -> ValueType.BIG_DECIMAL
                    22 -> ValueType.LONG
                    23 -> ValueType.STRING
                    24 -> ValueType.STRING
                    25 -> ValueType.BOOLEAN
                    26 -> ValueType.STRING
                    27 -> ValueType.BOOLEAN
                    28 -> ValueType.BOOLEAN
                    29 -> ValueType.LONG
                    30 -> ValueType.LONG
                    31 -> ValueType.STRING
                    else -> ValueType.LONG
                }
            }
        )
    }

    fun addJoins(query: QueryBuilder, instance: PartInstance, configChoice: String?) {
        val join = QueryBuilder.Join("assembly_link", "accessory_id", "accessories", "").apply {
            addEqualsLong("assembly_link", "location_id", instance.compatibility().targetId)
            addEqualsLong("assembly_link", "assembly_id", instance.compatibility().containerId)
        }
        query.innerJoin(join)
        query.innerJoin(QueryBuilder.Join("assembly_locations", "", "assembly_link", "location_id"))

        if (configChoice != null) {
            val configChoiceJoinClause = QueryBuilder.Join("accessories_cc_search", "", "accessories", "").apply {
                addEqualsString("accessories_cc_search", "config_choice", configChoice)
            }
            query.innerJoin(configChoiceJoinClause)
        }
    }

    override fun clearParts() {
        deleteReferencedRows(database, "assembly_link", QueryBuilder(200, null).apply {
            select("assembly_link", true,"")
            from("assembly_link")
            leftJoin(QueryBuilder.Join("furnitures", "assembly_id", "assembly_link", "assembly_id"))
            whereLongEqual("furnitures", "", null)
        })
        deleteReferencedRows(database, "assembly_configuration", QueryBuilder(200, null).apply {
            select("assembly_configuration", true,"")
            from("assembly_configuration")
            leftJoin(QueryBuilder.Join("furnitures", "assembly_id", "assembly_configuration", "assembly_id"))
            whereLongEqual("furnitures", "", null)
        })
        deleteReferencedRows(database, "accessories", QueryBuilder(200, null).apply {
            select("accessories", true,"")
            from("accessories")
            leftJoin(QueryBuilder.Join("assembly_link", "accessory_id", "accessories", ""))
            whereLongEqual("assembly_link", "", null)
        })
        deleteReferencedRows(database, "assembly_link", QueryBuilder(200, null).apply {
            select("assembly_link", true,"")
            from("assembly_link")
            leftJoin(QueryBuilder.Join("accessories", "", "assembly_link", "accessory_id"))
            whereLongEqual("accessories", "", null)
        })
    }

}
