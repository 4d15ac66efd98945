/*
 * Caches links between furnitures and their variants in a local SQL table and reads them back
 * joined with variant details. Incoming API payloads flow through sendCall, where
 * FurnitureVariantsLinkMapper turns each map into a single table row. create builds the table and
 * its index, and prepareTable either drops or empties the table before a refill. loadItemIds joins
 * the link rows to the furniture_variants table for a given set of furniture ids.
 */
package app.cache.tables2

import app.cache.database.DatabaseCache
import app.cache.tables.FurnitureVariantLinkIndexes as FurnitureVariantsLinkIndexes
import app.catalog.view.action.ItemCountProvider
import app.common.Pair2
import app.data.cached.DataLayerManager
import app.data.cached.DbRow
import app.database.tables.QueryBuilder
import app.database.tables.TableValues
import app.database.tables.TypedContentValues
import app.database.tables.TypedCursor.DataType.BOOLEAN
import app.database.tables.TypedCursor.DataType.LONG
import app.database.tables.TypedCursor.DataType.STRING
import app.database.tables.ValueMap
import com.talrerel.osmose.core.model.objects.runtime.api.ApiCall
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.functions.Function

class FurnitureVariantsLinkTable(
    cacheManager: DatabaseCache,
    type: DataLayerManager.DataLayerType
) : CacheTable(cacheManager, type), ItemCountProvider {
    override val tableName get() = "furniture_variants_link"

    override val linkedTables get() = emptyList<Pair2<String, String>>()

    override fun create() {
        database.execSql(
            "CREATE TABLE furniture_variants_link (" +
                "_id INTEGER PRIMARY KEY," +
                "furniture_id INTEGER," +
                "variant_id INTEGER," +
                "is_default BOOLEAN " +
                ")"
        )
        // The index is created after the table because it refers to the table's columns.
        database.execSql(FurnitureVariantsLinkIndexes.linkIndex)
    }

    override fun prepareTable(force: Boolean) {
        // A forced prepare drops the table entirely, so create must run again before any insert;
        // otherwise only the rows are deleted and the schema stays.
        if (force) {
            database.execSql("DROP TABLE IF EXISTS $tableName")
        } else {
            database.delete(tableName, null)
        }
    }

    override fun sendCall(call: ApiCall, content: Flowable<ValueMap>): Flowable<TableValues> {
        return content.map(FurnitureVariantsLinkMapper)
    }

    override fun loadItemIds(furnitureIds: Collection<Long>): DbRow {
        val joinedTableName = "furniture_variants"
        // The result columns are the link's furniture_id and is_default, followed by the
        // furniture_variants columns, which is why the types read LONG, BOOLEAN, then LONG,
        // STRING, STRING, LONG for _id, reference, name and position.
        return database.query(
            QueryBuilder(80, null)
                .select(tableName, false, "furniture_id", "is_default")
                .select(joinedTableName, false)
                .from(joinedTableName)
                .innerJoin(QueryBuilder.Join(tableName, "variant_id", joinedTableName, "_id").apply {
                    // The IN filter on furniture_id limits the join to the requested furnitures; a
                    // variant linked to several of them yields one row per link.
                    addIn(tableName, "furniture_id", furnitureIds)
                })
                .toString(),
            LONG, BOOLEAN, LONG, STRING, STRING, LONG
        )
    }

    /**
     * Renames payload keys to column names: id becomes _id and furniture_variant_id becomes
     * variant_id. Each payload yields exactly one row.
     */
    object FurnitureVariantsLinkMapper : Function<ValueMap, TableValues> {
        override fun apply(payload: ValueMap) = TableValues("furniture_variants_link", mutableListOf<TypedContentValues>().apply {
            add(TypedContentValues().apply {
                putLong("_id", payload.getLongOrNull("id"))
                putLong("furniture_id", payload.getLongOrNull("furniture_id"))
                putLong("variant_id", payload.getLongOrNull("furniture_variant_id"))
                putBoolean("is_default", payload.getBoolean("is_default"))
            }
            )
        }
        )
    }
}
