/*
 * Caches video version rows from the API and exposes their download summaries through the shared
 * document helpers. Each API row becomes one row with a checked orientation, or none. Every row
 * gets the fixed fileable_type "video" and the row's video_id as fileable_id. These are the
 * columns queryDocuments joins on using the "videofile"/"videoversion" file types.
 */
package app.core.base.data.database.cache.versions

import app.cache.tables2.CacheTable
import app.cache.database.DatabaseCache
import app.catalog.view.action.SummaryActions
import app.data.cached.DataLayerManager.DataLayerType
import app.common.Pair2
import app.data.cached.DbRow
import app.database.tables.TableValues
import app.database.tables.TypedContentValues
import app.database.tables.ValueMap
import app.cache.tables.version.VideoVersionTable as VideoVersionSchema
import com.talrerel.osmose.core.model.enums.documents.ItemOrientation
import com.talrerel.osmose.core.model.objects.runtime.api.ApiCall
import app.core.common.data.database.DatabaseImplementation
import io.reactivex.rxjava3.core.Flowable

/**
 * Same as [PhotoVersionTable] but for video files.
 */
class VideoVersionTable(cacheManager: DatabaseCache, dataLayerType: DataLayerType?) : CacheTable(cacheManager, dataLayerType), SummaryActions {

    override val tableName = "video_versions"

    override val linkedTables: List<Pair2<String, String>> = emptyList()

    /**
     * Keys refer to documents _id values, which insertDocuments updates one entry at a time.
     */
    override fun setSummaries(toReplace: Map<Long, SummaryActions.Summary>) {
        insertDocuments(database, toReplace)
    }

    /**
     * Inner joins mean a video version is returned only when both its video document and version
     * document exist.
     */
    override fun loadSummary(): DbRow =
        queryDocuments(database, tableName, "videofile", "videoversion")


    /**
     * After a drop, create has to rebuild the table; otherwise delete with no filter keeps it.
     */
    override fun prepareTable(withDrop: Boolean) {
        val db: DatabaseImplementation = database
        if (withDrop) {
            db.execSql("DROP TABLE IF EXISTS $tableName")
        } else {
            db.delete(tableName, null)
        }
    }

    override fun create() {
        database.execSql(VideoVersionSchema.createSql)
        database.execSql(VideoVersionSchema.indexSql)
    }


    override fun sendCall(call: ApiCall, content: Flowable<ValueMap>): Flowable<TableValues> {
        // Only orientation is checked here. An IllegalArgumentException skips the row as an empty
        // TableValues, while a blank or missing orientation is stored as null.
        return content.map { version ->
            val orientation: String?
            try {
                orientation = version.getNonBlankString("orientation")?.let { ItemOrientation.safeFromValue(it) }
            } catch (e: IllegalArgumentException) {
                // An unknown orientation skips the row.
                return@map TableValues(tableName, emptyList())
            }

            val versionValues = ArrayList<TypedContentValues>()
            versionValues.add(
                TypedContentValues().apply {
                    putLong("_id", version.getLong("id"))
                    putLong("catalog_id", version.getLong("catalog_id"))
                    // Fixed because video versions have no fileable_type in the API row. The d
                    // join in queryDocuments then looks for documents with fileable_type "video".
                    putString("fileable_type", "video")
                    putLong("fileable_id", version.getLong("video_id"))
                    putLong("lang_id", version.getLongOrNull("lang_id"))
                    putString(
                        "orientation",
                        orientation
                    )
                }
            )
            TableValues(tableName, versionValues)
        }
    }
}
