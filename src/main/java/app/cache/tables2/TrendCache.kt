/*
 * Caches trends, each a server id and a position, in the trends table and rebuilds Trend objects
 * from it. queryTrendCursor opens a cursor over one trend or all of them. readTrend turns the
 * current cursor row into a Trend with its photo points of information, read from the PPOIS cache,
 * and attaches its document; a trend with no photo comes back as null. The trend cursor belongs to
 * the caller, which moves and closes it.
 */
package app.cache.tables2

import app.cache.database.DatabaseCache
import app.cache.database.DatabaseCache.CacheType
import app.data.cached.DataLayerManager
import app.data.cached.DataLayerManager.DataLayerType
import app.core.common.data.database.AppDatabaseHolder
import app.database.tables.QueryBuilder
import app.database.tables.TableValues
import app.database.tables.TypedContentValues
import app.database.tables.TypedCursor
import app.database.tables.TypedCursor.DataType.INT
import app.database.tables.TypedCursor.DataType.LONG
import app.database.tables.ValueMap
import app.common.Pair2
import com.talrerel.osmose.core.model.objects.runtime.api.ApiCall
import com.talrerel.osmose.core.model.objects.server.PhotoPointOfInformation
import com.talrerel.osmose.core.model.objects.server.Trend
import io.reactivex.rxjava3.core.Flowable

class TrendCache(
    cacheManager: DatabaseCache,
    dataLayerType: DataLayerType?
) : CacheTable(cacheManager, null) {

    override val tableName: String get() {
        return "trends"
    }

    override val linkedTables: List<Pair2<String, String>> get() {
        return emptyList()
    }

    override fun sendCall(call: ApiCall, content: Flowable<ValueMap>): Flowable<TableValues> {
        return content.map { map: ValueMap ->
            val trendValues = TypedContentValues()
            val trendContentValues = arrayListOf<TypedContentValues>()
            trendValues.putLong("_id", map.getLongOrNull("id"))
            // position uses the non-null getter, unlike id.
            trendValues.putLong("position", map.getLong("position"))
            trendContentValues.add(trendValues)
            TableValues("trends", trendContentValues)
        }
    }


    override fun prepareTable(dropTable: Boolean) {
        val db = database
        if (dropTable) {
            db.execSql("DROP TABLE IF EXISTS " + "trends")
        } else {
            db.delete("trends", null)
        }
    }

    override fun create() {
        database.execSql("CREATE TABLE trends (_id INTEGER PRIMARY KEY,position INTEGER )")
    }


    /**
     * A null id selects every trend; otherwise only the row whose _id matches, so at most one row.
     */
    fun queryTrendCursor(id: Long?): TypedCursor {
        val db = database
        val builder = QueryBuilder(50, null)
        builder.select("trends", false)
        builder.from("trends")
        if (id != null) {
            builder.whereLongEqual("trends", "_id", id)
        }
        // Two LONG columns in create() order: _id, then position.
        return db.query(builder.toString(), LONG, LONG)
    }

    /**
     * The caller must already have moved the cursor onto a row; columns 0 and 1 are read as id and
     * position, matching queryTrendCursor.
     */
    fun readTrend(cursor: TypedCursor): Trend? {
        val id = cursor.getLong(0)
        val position = cursor.getLong(1)
        val photoPointsOfInformation = ArrayList<PhotoPointOfInformation>()
        // The photo points live in another cache's table, so they are queried through that cache's
        // own database; the cast throws if the PPOIS cache is not a PhotoPointsTable.
        val ppoiCache =
            AppDatabaseHolder.instance!!.preferences.getCache(CacheType.PPOIS) as PhotoPointsTable
        val builder = QueryBuilder(200, null)
        builder.select("photo_points_of_information", true)
        builder.from("photo_points_of_information")
        builder.whereLongEqual("photo_points_of_information", "trend_id", id)
        val photoPointOfInformationCursor =
            ppoiCache.database.query(builder.toString(), INT, INT, INT, INT, INT)
        // use closes this inner cursor even if reading throws, while the outer trend cursor stays
        // open for the caller.
        photoPointOfInformationCursor.use {
            while (photoPointOfInformationCursor.moveToNext()) {
                photoPointsOfInformation.add(
                    PhotoPointOfInformation(
                        photoPointOfInformationCursor.getInt(0),
                        photoPointOfInformationCursor.getInt(1),
                        photoPointOfInformationCursor.getInt(2),
                        photoPointOfInformationCursor.getInt(3),
                        photoPointOfInformationCursor.getInt(4)
                    )
                )
            }
        }
        val trend = Trend(id, position, photoPointsOfInformation)
        // attachDocument runs before the photo() check below, which reads the same trend object.
        DataLayerManager.instance!!.documents.attachDocument(trend)
        // Trends without a photo are not returned
        return if (trend.photo() == null) {
            null
        } else {
            trend
        }
    }
}
