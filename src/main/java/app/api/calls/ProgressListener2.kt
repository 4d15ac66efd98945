package app.api.calls

/**
 * Receives byte counts of a download along with its percentage.
 */
interface ProgressListener2 {
    fun onProgress(downloadedBytes: Long, totalBytes: Long, percentage: Int)
}
