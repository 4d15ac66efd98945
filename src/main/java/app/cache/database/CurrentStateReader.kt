/*
 * Reads the four progress columns of the cache_state row with _id 1 into a CurrentDBState. It
 * stores the result as the shared CacheStateStore.cacheStateValues, which later updates keep in
 * step.
 */
package app.cache.database

import app.database.SQLInterface
import app.database.tables.QueryBuilder
import app.database.tables.TypedCursor
import com.talrerel.osmose.core.model.objects.server.CurrentDBState

internal class CurrentStateReader(private val database: SQLInterface) : () -> CurrentDBState {
    override fun invoke(): CurrentDBState {
        val query = QueryBuilder()
        query.select("cache_state", false, "is_api_download_finished", "is_post_process_finished", "last_json_size", "last_estimated_document_size")
        query.from("cache_state")
        query.whereLongEqual("cache_state", "_id", 1L)
        return database
            .query(
                query.toString(),
                TypedCursor.DataType.BOOLEAN, TypedCursor.DataType.BOOLEAN, TypedCursor.DataType.LONG, TypedCursor.DataType.LONG
            )
            .use { cursor ->
                val currentState = CurrentDBState()
                // With no row, the object keeps its default field values and is still stored and
                // returned; indices 0 to 3 follow the select order and the typed columns passed to
                // query.
                if (cursor.moveToNext()) {
                    currentState.isApiDownloadFinished = cursor.getBoolean(0)
                    currentState.isPostProcessFinished = cursor.getBoolean(1)
                    currentState.lastJsonSize = cursor.getLong(2)
                    currentState.lastEstimatedDocumentSize = cursor.getLong(3)
                }
                CacheStateStore.cacheStateValues = currentState
                currentState
            }
    }
}
