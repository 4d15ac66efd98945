/*
 * Callback for download progress, given raw byte counts and a percentage.
 */
package app.api.calls

/**
 * Receives byte counts of a download along with its percentage.
 */
interface DownloadProgressListener {
    fun onProgress(downloadedBytes: Long, totalBytes: Long, percentage: Int)
}
