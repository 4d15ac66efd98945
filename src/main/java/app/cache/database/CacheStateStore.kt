/*
 * Writes selected cache_state columns for the row with _id 1, and inserts a row when none is
 * found. Each non-null argument is written to the database and also copied into cacheStateValues,
 * the in-memory copy that CurrentStateReader fills and CacheResetAction clears. A null argument
 * leaves its column and field unchanged.
 */
package app.cache.database

import app.database.SQLInterface
import app.database.tables.QueryBuilder
import app.database.tables.TableValues
import app.database.tables.TypedContentValues
import com.talrerel.osmose.core.model.objects.server.CurrentDBState

object CacheStateStore {
    /**
     * This stays null until CurrentStateReader runs. While it is null, the field updates below are
     * skipped, but the database write still happens.
     */
    var cacheStateValues: CurrentDBState? = null

    @JvmStatic
    fun updateCacheState(
        database: SQLInterface, isApiDownloadFinished: Boolean? = null, isPostProcessFinished: Boolean? = null, lastJsonSize: Long? = null,
        lastEstimatedDocumentSize: Long? = null
    ) {
        // Queries for the row with _id 1 only to decide whether to update it or insert a new one.
        QueryBuilder.utils
            .createBuilder(50)
            .apply {
                select("cache_state", true, "_id")
                from("cache_state")
                whereLongEqual("cache_state", "_id", 1)
            }
            .toString()
            .let {
                database.query(it).use { cursor ->
                    val values = TypedContentValues()
                    isApiDownloadFinished?.let {
                        cacheStateValues?.isApiDownloadFinished = it
                        values.putBoolean("is_api_download_finished", it)
                    }
                    isPostProcessFinished?.let {
                        cacheStateValues?.isPostProcessFinished = it
                        values.putBoolean("is_post_process_finished", it)
                    }
                    lastJsonSize?.let {
                        cacheStateValues?.lastJsonSize = it
                        values.putLong("last_json_size", it)
                    }
                    lastEstimatedDocumentSize?.let {
                        cacheStateValues?.lastEstimatedDocumentSize = it
                        values.putLong("last_estimated_document_size", it)
                    }
                    // A found row is updated in place through the _id 1 condition; otherwise
                    // insertOrReplace adds a row with only the columns supplied here.
                    if (cursor.moveToNext()) {
                        // Already a row so update it
                        database.updateAll(listOf(TableValues("cache_state", listOf(values))), QueryBuilder.utils.equalsLong("cache_state", "_id", 1))
                    } else {
                        // No row so insert it
                        database.insertOrReplace("cache_state", values)
                    }
                }
            }
    }
}
