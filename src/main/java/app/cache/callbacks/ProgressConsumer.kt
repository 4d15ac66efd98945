/*
 * Logs each progress value with the task's API name and forwards it to the service's progress
 * update.
 */
package app.cache.callbacks

import android.util.Log
import io.reactivex.rxjava3.functions.Consumer

class ProgressConsumer @JvmOverloads constructor(val download: DownloadContext) :
    Consumer<Int> {
    override fun accept(progress: Int) {
        Log.d("CacheService", "Refreshed : " + download.task.apiName)
        download.service.updateProgress(false, progress)
    }
}
