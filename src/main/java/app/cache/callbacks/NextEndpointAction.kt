package app.cache.callbacks

import app.api.calls.DownloadEndpoints
import app.preferences.AppPreferences
import io.reactivex.rxjava3.functions.Action
import java.util.Date

/**
 * Download the next endpoint, triggered after a successful completion
 * of the previous one.<br></br>
 * Finalize downloading if there are no more endpoints to be downloaded.
 */
class NextEndpointAction @JvmOverloads constructor(val download: DownloadContext) :
    Action {
    override fun run() {
        val cacheService = download.service

        // A successful endpoint resets the retry budget before the next one starts.
        cacheService.retryCount = 0

        val parentIndex = DownloadEndpoints.getEndpointOrder().indexOf(download.task.endpoint)
        // An endpoint missing from the order gives -1, so the next refresh uses index 0.
        if (parentIndex >= DownloadEndpoints.getEndpointOrder().size - 1) {
            // This was the last endpoint
            cacheService.apply {
                this.hasApiStep = false
                this.nextEndpoint = null
                usesDocumentsStep = true
            }

            // The update time is stored before post-processing starts.
            AppPreferences.instance.setLastCacheUpdate(Date())
            download.apply { service.startPostProcess(download.mode) }
        } else {
            // Refresh next endpoint
            download.apply {
                service.refreshEndpoint(
                    download.mode,
                    DownloadEndpoints.infoOf(DownloadEndpoints.getEndpointOrder()[parentIndex + 1]),
                    false
                )
            }
        }
    }
}
