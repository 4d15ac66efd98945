/*
 * Caches photo points of information, each with x and y values and the furniture_id and trend_id
 * it carries. create builds the table with an index on each of those two ids for lookups by either
 * one, and prepareTable either drops the table or empties it. sendCall maps each server record
 * through PhotoPointMapper into exactly one row.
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

internal class PhotoPointsTable(
    cacheManager: DatabaseCache,
    dataLayerType: DataLayerType?,
) : CacheTable(cacheManager, null) {
    override fun create() {
        database.execSql(
            "CREATE TABLE $tableName (_id INTEGER PRIMARY KEY,x INTEGER,y INTEGER,furniture_id INTEGER,trend_id INTEGER )",
        )
        database.execSql(
            "CREATE INDEX ${tableName}_furniture_id_idx ON $tableName(furniture_id ASC)",
        )
        database.execSql(
            "CREATE INDEX ${tableName}_trend_id_idx ON $tableName(trend_id ASC)",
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
    ): Flowable<TableValues> = content.map(PhotoPointMapper)

    override val tableName: String
        get() = "photo_points_of_information"

    override val linkedTables: List<Pair2<String, String>>
        get() = emptyList()

    private object PhotoPointMapper : Function<ValueMap, TableValues> {
        override fun apply(point: ValueMap): TableValues {
            val anchors = mutableListOf<TypedContentValues>()
            val values = TypedContentValues()
            // Fields are copied one to one, except that the server's id becomes the _id primary
            // key. No catalog lookup or translation is involved, unlike in the location and theme
            // mappers.
            values.putLong("_id", point.getLongOrNull("id"))
            values.putLong("x", point.getLongOrNull("x"))
            values.putLong("y", point.getLongOrNull("y"))
            values.putLong("furniture_id", point.getLongOrNull("furniture_id"))
            values.putLong("trend_id", point.getLongOrNull("trend_id"))
            anchors.add(values)
            return TableValues(tableName = "photo_points_of_information", contentValuesList = anchors)
        }
    }
}
