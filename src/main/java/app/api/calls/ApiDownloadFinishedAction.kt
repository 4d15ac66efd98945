/*
 * An RxJava Action run once the final endpoint of a download is stored. It marks that step
 * finished in the cache state and logs it.
 */
package app.api.calls

import app.cache.database.CacheStateStore
import app.core.common.data.database.DatabaseModule
import io.reactivex.rxjava3.functions.Action

/**
 * Runs once the last endpoint of a download is stored: records in cache_state that the API part
 * of the download is finished, so that a restart goes on with the post process and documents.
 */
internal object ApiDownloadFinishedAction : Action {
    override fun run() {
        // DatabaseModule.instance and the store's implementation are both asserted non-null, so
        // running this before the database exists throws.
        val database = DatabaseModule.instance!!.configurationStore
        database.run {
            CacheStateStore.updateCacheState(database.implementation!!, isApiDownloadFinished = true)
        }
        DownloadState.log("Api download finished")
    }
}
