/*
 * Caches the links between documents and assembly locations. create builds the schema,
 * prepareTable resets it, and sendCall turns each server record into one row through LinkMapper.
 * The location queries read this table by joining its location_id to assembly_locations._id and
 * its document_id to documents.internal_id.
 */
package app.cache.tables2

import app.cache.database.DatabaseCache
import app.common.Pair2
import app.data.cached.DataLayerManager.DataLayerType
import app.database.tables.TableValues
import app.database.tables.TypedContentValues
import app.database.tables.ValueMap
import com.talrerel.osmose.core.model.objects.runtime.api.ApiCall
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.functions.Function

internal class AssemblyLocationLinkTable(
    cacheManager: DatabaseCache,
    dataLayerType: DataLayerType?,
) : CacheTable(cacheManager, null) {
    override fun create() {
        database.execSql(
            "CREATE TABLE $tableName (_id INTEGER PRIMARY KEY,document_id INTEGER,location_id INTEGER )",
        )
        // The composite index leads with document_id, so it serves lookups by document, or by
        // document and location; lookups by location alone use the separate index below.
        database.execSql(
            "CREATE INDEX ${tableName}_document_idlocation_id_idx ON $tableName(document_id, location_id )",
        )
        database.execSql(
            "CREATE INDEX ${tableName}_location_id_idx ON $tableName(location_id ASC)",
        )
    }

    override fun prepareTable(drop: Boolean) {
        if (drop) {
            database.execSql("DROP TABLE IF EXISTS $tableName")
        } else {
            database.delete(tableName, null)
        }
    }

    override fun sendCall(
        call: ApiCall,
        content: Flowable<ValueMap>,
    ): Flowable<TableValues> = content.map(LinkMapper)

    override val tableName: String
        get() = "assembly_location_link"

    override val linkedTables: List<Pair2<String, String>>
        get() = emptyList()

    private object LinkMapper : Function<ValueMap, TableValues> {
        override fun apply(link: ValueMap): TableValues {
            val anchors = mutableListOf<TypedContentValues>()
            val values = TypedContentValues()
            values.putLong("_id", link.getLongOrNull("id"))
            // The server's accessorization_location_id is stored as location_id, the column that
            // the location queries join on.
            values.putLong("location_id", link.getLongOrNull("accessorization_location_id"))
            values.putLong("document_id", link.getLongOrNull("document_id"))
            anchors.add(values)
            return TableValues(tableName = "assembly_location_link", contentValuesList = anchors)
        }
    }
}
