/*
 * Caches zone links, which are rows pairing a document_id with a zone_id. They are filled with one
 * row per server map and are emptied or dropped by prepareTable. resetItems deletes the links that
 * no longer match a document of internal type TALREREL, by passing a select of zone_link ids to
 * deleteReferencedRows. The table name is kept both in TABLE and as string literals, and these
 * must agree.
 */
package app.cache.tables2

import android.provider.BaseColumns
import app.database.tables.QueryBuilder
import app.database.tables.TableValues
import app.database.tables.TypedContentValues
import app.database.tables.ValueMap
import app.database.tables.deleteReferencedRows
import app.cache.database.DatabaseCache
import app.common.Pair2
import app.data.cached.DataLayerManager.DataLayerType
import app.catalog.view.action.ResetAction
import com.talrerel.osmose.core.model.enums.documents.InternalType
import com.talrerel.osmose.core.model.objects.runtime.api.ApiCall
import io.reactivex.rxjava3.core.Flowable

class ZoneLinkCache :
    CacheTable, ResetAction {

    constructor(cacheManager: DatabaseCache, dataLayerType: DataLayerType?) : super(cacheManager, dataLayerType) {}

    // Deletes the zone links whose document is not an internal document any more
    override fun resetItems() {
        val globalSelect = QueryBuilder(200, null)
        globalSelect.select("zone_link", true, BaseColumns._ID)
        globalSelect.from("zone_link")
        // The left join keeps every zone_link row. The type test is part of the join, so only a
        // document of that internal type counts as a match. Links without a match have an empty
        // internal_id, which the null test below picks out.
        val join = QueryBuilder.Join("documents", "internal_id", "zone_link", "document_id")
        join.addEqualsString("documents", "internal_type", InternalType.TALREREL.value())
        globalSelect.leftJoin(join)
        globalSelect.whereLongEqual("documents", "internal_id", null)
        deleteReferencedRows(database, "zone_link", globalSelect)
    }

    override val tableName: String get() {
        return "zone_link"
    }

    override val linkedTables: List<Pair2<String, String>> get() {
        return emptyList()
    }

    override fun sendCall(
        call: ApiCall,
        content: Flowable<ValueMap>
    ): Flowable<TableValues> {
        // Each incoming map becomes its own TableValues holding a single row, so there is one
        // TableValues per map rather than one batch.
        return content.map { v ->
            val trueValues = ArrayList<TypedContentValues>()
            val values = TypedContentValues()
            values.putLong(BaseColumns._ID, v.getLongOrNull("id"))
            values.putLong("document_id", v.getLongOrNull("document_id"))
            values.putLong("zone_id", v.getLongOrNull("zone_id"))
            trueValues.add(values)
            TableValues("zone_link", trueValues)
        }
    }

    override fun create() {
        database.execSql(
            "CREATE TABLE "
                    + TABLE
                    + " ("
                    + BaseColumns._ID + " INTEGER PRIMARY KEY,"
                    + "document_id" + " INTEGER,"
                    + "zone_id" + " INTEGER "
                    + ")"
        )

        // The index name joins "_document_id" and "zone_id" with no separator, giving
        // zone_link_document_idzone_id_idx. This composite index serves lookups by document_id or
        // by both columns, which is why zone_id alone gets its own index below.
        database.execSql(
            "CREATE INDEX "
                    + TABLE + "_document_id" + "zone_id" + "_idx"
                    + " ON "
                    + TABLE
                    + "("
                    + "document_id" + ", " + "zone_id" + " "
                    + ")"
        )

        database.execSql(
            "CREATE INDEX "
                    + TABLE + "_zone_id" + "_idx"
                    + " ON "
                    + TABLE
                    + "("
                    + "zone_id" + " ASC"
                    + ")"
        )

    }

    override fun prepareTable(firstLaunch: Boolean) {
        // On first launch the table is dropped, otherwise only its rows are deleted
        if (firstLaunch) {
            database.execSql("DROP TABLE IF EXISTS " + TABLE)
        } else {
            database.delete(TABLE, null)
        }
    }

    companion object {
        const val TABLE = "zone_link"
    }
}
