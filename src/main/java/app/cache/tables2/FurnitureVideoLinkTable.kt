/*
 * Keeps a local link table between furniture ids and video ids. create builds the table and its
 * index, and prepareTable empties or drops it before a refill. sendCall turns each incoming server
 * record into one row through FurnitureVideoLinkRowMapper. loadItemCounts reads the links back
 * joined to the videos table, so that table has to exist when it runs.
 */
package app.cache.tables2

import app.database.tables.dropTable
import app.cache.database.DatabaseCache
import app.cache.tables.FurVidLinkIndexes
import app.catalog.view.action.ItemIdsProvider
import app.common.Pair2
import app.data.cached.DbRow
import app.data.cached.DataLayerManager.DataLayerType
import app.database.tables.QueryBuilder
import app.database.tables.TableValues
import app.database.tables.TypedContentValues
import app.database.tables.TypedCursor.DataType
import app.database.tables.ValueMap
import com.talrerel.osmose.core.model.objects.runtime.api.ApiCall
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.functions.Function

/**
 * Saves local furniture to video relations.
 */
class FurnitureVideoLinkTable(
    cacheManager: DatabaseCache,
    dataLayerType: DataLayerType?
) : CacheTable(cacheManager, dataLayerType),
    ItemIdsProvider {

    override val tableName = "fur_vid_link"

    override val linkedTables get() = emptyList<Pair2<String, String>>()

    override fun create() {
        database.execSql(
            "CREATE TABLE fur_vid_link (_id INTEGER PRIMARY KEY,f_id INTEGER,v_id INTEGER )"
        )
        // The index statement runs after the CREATE because it refers to the new table.
        database.execSql(FurVidLinkIndexes.linkIndex)
    }

    override fun prepareTable(drop: Boolean) {
        // A null where clause on delete removes every row but keeps the schema and index.
        if (drop) dropTable(database, "fur_vid_link", true)
        else database.delete("fur_vid_link", null)
    }

    /**
     * Each ValueMap from the server becomes exactly one TableValues; call is not used here.
     */
    override fun sendCall(
        call: ApiCall,
        content: Flowable<ValueMap>
    ): Flowable<TableValues> = content.map(FurnitureVideoLinkRowMapper)

    override fun loadItemCounts(furnitureIds: Collection<Long>): DbRow =
        database.query(
            QueryBuilder(80, null).apply {
                // Links are joined to videos on fur_vid_link.v_id = videos._id, with the furniture
                // id restriction attached to the join rather than to a WHERE clause; the DataType
                // list below gives the type read for each result column in order.
                select("fur_vid_link", distinct = false, "f_id")
                select("videos", false)
                from("videos")
                innerJoin(QueryBuilder.Join("fur_vid_link", "v_id", "videos", "_id")
                    .apply {
                        addIn(
                            "fur_vid_link",
                            "f_id",
                            furnitureIds
                        )
                    })
            }.toString(),
            DataType.LONG,
            DataType.LONG,
            DataType.LONG,
            DataType.STRING,
            DataType.STRING,
            DataType.LONG
        )

    object FurnitureVideoLinkRowMapper : Function<ValueMap, TableValues> {
        override fun apply(t: ValueMap): TableValues {
            val furVideLink = ArrayList<TypedContentValues>()
            val furVidLink = TypedContentValues().apply {
                // Server keys id, furniture_id and video_id map to _id, f_id and v_id, and a
                // missing key gives null through getLongOrNull.
                putLong("_id", t.getLongOrNull("id"))
                putLong("f_id", t.getLongOrNull("furniture_id"))
                putLong("v_id", t.getLongOrNull("video_id"))
            }
            furVideLink.add(furVidLink)

            return TableValues("fur_vid_link", furVideLink)
        }
    }
}
