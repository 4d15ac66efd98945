/*
 * Caches videos in the local videos table. sendCall maps each server record to one row through
 * VideoRowMapper, which looks up the record's catalog to choose which translation of the text
 * fields to store. create and prepareTable set up or clear the table before that.
 */
package app.cache.tables2

import app.database.tables.dropTable
import app.cache.database.DatabaseCache
import app.data.cached.DataLayerManager
import app.data.cached.DataLayerManager.DataLayerType
import app.database.tables.TableValues
import app.database.tables.TypedContentValues
import app.database.tables.ValueMap
import com.talrerel.osmose.core.model.objects.runtime.api.ApiCall
import app.common.Pair2
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.functions.Function

/**
 * Saves videos locally.
 */
class VideoTable(
    cacheManager: DatabaseCache,
    dataLayerType: DataLayerType?
) : CacheTable(cacheManager, null) {

    override val tableName = "videos"
    override val linkedTables get() = emptyList<Pair2<String, String>>()

    /**
     * Creates the DB table.
     */
    override fun create() = database.execSql(
        "CREATE TABLE videos (_id INTEGER PRIMARY KEY,c_id INTEGER,name VARCHAR,ref VARCHAR,pos INTEGER )"
    )

    override fun prepareTable(drop: Boolean) {
        if (drop) dropTable(database, "videos", true)
        else database.delete("videos", null)
    }

    override fun sendCall(
        call: ApiCall,
        content: Flowable<ValueMap>
    ): Flowable<TableValues> = content
        .map(VideoRowMapper)

    /**
     * The mapper needs DataLayerManager.instance to be set and the record's catalog to be
     * fetchable. A missing catalog_id throws IllegalArgumentException, and a missing manager or
     * catalog fails the !! checks; inside Flowable.map either exception ends the stream with an
     * error.
     */
    object VideoRowMapper : Function<ValueMap, TableValues> {
        override fun apply(t: ValueMap): TableValues {
            val video = TypedContentValues()
            val videoValues = ArrayList<TypedContentValues>()

            //catalog id as long to know language
            val catalogId = t.getLongOrNull("catalog_id")
                ?: throw IllegalArgumentException("Cannot ready catalog id !")

            // catalog to get translation choice
            val catalog = DataLayerManager.instance!!
                .catalogs
                .fetchCatalog(catalogId)!!
            val transChoice = catalog.translationChoice
            // name, catalog_id and position are read through the translated row, while id and
            // reference come straight from the raw record.
            val json = TranslatedRow(transChoice, t)
            video.run {
                putLong("_id", t.getLongOrNull("id"))
                putString("c_id", json.getStringOrNull("catalog_id"))
                putString("name", json.getStringOrNull("name"))
                putString("ref", t.getNonBlankString("reference"))
                putDouble("pos", json.getDouble("position"))
            }
            videoValues.add(video)

            return TableValues("videos", videoValues)
        }
    }
}
