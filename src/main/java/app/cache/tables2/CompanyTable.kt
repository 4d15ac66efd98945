/*
 * Caches company display settings in a "companies" table and looks a company up from a catalog,
 * furniture or category id. Server maps flow through sendCall into CompanyRowMapper, which writes
 * one normalized row per company. queryByForeignKey builds the join chain for the given key and
 * returns a cursor whose columns readCompany reads by position. findByCatalog combines the two and
 * closes the cursor. Reading a company also passes it to DataLayerManager's documents
 * attachDocument call, so that manager must exist whenever companies are read.
 */
package app.cache.tables2

import app.cache.database.DatabaseCache
import app.common.Pair2
import app.data.cached.DataLayerManager
import app.data.cached.DataLayerManager.DataLayerType
import app.database.tables.QueryBuilder
import app.database.tables.TableValues
import app.database.tables.TypedContentValues
import app.database.tables.TypedCursor
import app.database.tables.TypedCursor.DataType
import app.database.tables.ValueMap
import com.talrerel.osmose.core.model.enums.enums_3d.Mode3d
import com.talrerel.osmose.core.model.objects.runtime.api.ApiCall
import com.talrerel.osmose.core.model.objects.server.Catalog
import com.talrerel.osmose.core.model.objects.server.Company
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.functions.Function

/**
 * Serialize remote data into companies database cache table.
 */
class CompanyTable(
        cacheManager: DatabaseCache,
        dataLayerType: DataLayerType?
) : CacheTable(cacheManager, null) {
    override val tableName: String
        get() = "companies"

    override fun create() {
        database.execSql(
                "CREATE TABLE companies (" +
                        "_id INTEGER PRIMARY KEY," +
                        "visualization_mode VARCHAR," +
                        "display_price BOOLEAN," +
                        "display_catalog_background BOOLEAN " +
                        ")"
        )
    }

    /**
     * Dropping lets create rebuild the schema. Otherwise only the rows are cleared, through a
     * delete with a null condition.
     */
    override fun prepareTable(drop: Boolean) {
        val database = database
        if (drop) {
            dropTableIfExists("DROP TABLE IF EXISTS ", tableName, database)
        } else {
            database.delete(tableName, null)
        }
    }

    override fun sendCall(call: ApiCall, content: Flowable<ValueMap>): Flowable<TableValues> {
        return content.map(CompanyRowMapper)
    }

    override val linkedTables: List<Pair2<String, String>>
        get() = emptyList()

    /**
     * Query companies linked to the given catalog, furniture or category id.
     */
    fun queryByForeignKey(foreignKey: Pair2<String, Long>): TypedCursor {
        // The three selected columns and the three DataTypes passed to each query must stay in the
        // same order, because readCompany reads them as indices 0, 1 and 2. display_price is
        // stored but not selected here.
        val builder = QueryBuilder(400, null)
        builder.select(
                "companies",
                true,
                "_id",
                "visualization_mode",
                "display_catalog_background"
        )
        builder.from("companies")
        // Only "catalogs", "furnitures" and "categories" are accepted, and any other first value
        // throws IllegalArgumentException. For example, Pair2("furnitures", 42) joins companies to
        // catalogs on company_id, then catalogs to furnitures on catalog_id. The result is the
        // company of the catalog that furniture 42 belongs to.
        when (foreignKey.first) {
            "catalogs" -> {
                // The id filter sits on the join itself, so only the company whose catalog has
                // that id survives the inner join.
                val join = QueryBuilder.Join("catalogs", "company_id", "companies", "_id")
                join.addEqualsLong("catalogs", "_id", foreignKey.second)
                builder.innerJoin(join)
                return database.query(
                        builder.toString(),
                        DataType.INT,
                        DataType.STRING,
                        DataType.BOOLEAN
                )
            }
            "furnitures" -> {
                builder.innerJoin(QueryBuilder.Join("catalogs", "company_id", "companies", "_id"))
                val join = QueryBuilder.Join("furnitures", "catalog_id", "catalogs", "_id")
                join.addEqualsLong("furnitures", "_id", foreignKey.second)
                builder.innerJoin(join)
                return database.query(
                        builder.toString(),
                        DataType.INT,
                        DataType.STRING,
                        DataType.BOOLEAN
                )
            }
            "categories" -> {
                // Uses the same two-step chain as the furnitures case, with categories.catalog_id
                // linking to catalogs.
                builder.innerJoin(QueryBuilder.Join("catalogs", "company_id", "companies", "_id"))
                val join = QueryBuilder.Join("categories", "catalog_id", "catalogs", "_id")
                join.addEqualsLong("categories", "_id", foreignKey.second)
                builder.innerJoin(join)
                return database.query(
                        builder.toString(),
                        DataType.INT,
                        DataType.STRING,
                        DataType.BOOLEAN
                )
            }
            else -> return throw IllegalArgumentException("Unknow company foreign key type !")
        }
    }

    /**
     * The cursor must already be positioned on a row. Columns are read by index in the order
     * queryByForeignKey selects them.
     */
    fun readCompany(cursor: TypedCursor): Company {
        val company = Company(cursor.getInt(0), cursor.getString(1), cursor.getBoolean(2))
        DataLayerManager.instance!!.documents.attachDocument(company)
        return company
    }

    /**
     * Find first company matching the given catalog.
     */
    fun findByCatalog(catalog: Catalog): Company? {
        // use closes the cursor on return or on exception. Only the first matching row is read,
        // and null is returned when nothing matches.
        return queryByForeignKey(Pair2("catalogs", catalog.id)).use { cursor ->
            if (cursor.moveToNext()) {
                readCompany(cursor)
            } else null
        }
    }

    /**
     * Map company to database table columns.
     */
    object CompanyRowMapper : Function<Any?, TableValues> {
        override fun apply(o: Any?): TableValues {
            val map = o as ValueMap
            val values = TypedContentValues()
            val rows = ArrayList<TypedContentValues>()
            values.putLong("_id", map.getLongOrNull("id"))
            // A missing visualization_mode falls back to Mode3d.VIEWER's server value. The value
            // is then round-tripped through Mode3d.safeFromValue, so the column holds the
            // serverValue of whichever constant that returns.
            values.putString(
                    "visualization_mode",
                    Mode3d.safeFromValue(
                            map.getStringOr("visualization_mode", Mode3d.VIEWER.serverValue())
                    ).serverValue()
            )
            // Both display flags default to false when the server map lacks them.
            copyBoolean(map, "display_price", false, values, "display_price")
            copyBoolean(
                    map,
                    "display_catalog_background",
                    false,
                    values,
                    "display_catalog_background"
            )
            rows.add(values)
            return TableValues("companies", rows)
        }
    }
}
