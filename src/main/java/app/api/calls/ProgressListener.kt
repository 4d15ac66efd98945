/*
 * Turns downloaded byte counts into progress within progressRange and passes it to the listener,
 * keeping its totals in the shared DownloadState.
 */
package app.api.calls

import app.api.calls.DownloadState.computeProgress
import app.api.calls.DownloadState.downloadedBytes
import app.api.calls.DownloadState.progress
import app.api.calls.DownloadState.progressRange
import app.api.calls.DownloadState.totalDownloadSize
import app.configurator2.Downloader
import kotlin.math.min

internal class ProgressListener(val listener: DownloadProgressListener) : Downloader.ProgressCallback {
    override fun onProgress(bytes: Long) {
        downloadedBytes += bytes
        // Clamped so the byte count never goes past the total size.
        downloadedBytes = min(downloadedBytes, totalDownloadSize)
        // A range of 40 with 250 of 1000 bytes gives 25%, so progress is 10. A total size of zero
        // gives 0.
        progress = min(
            progressRange * (if (totalDownloadSize == 0L) 0.0 else 100 * downloadedBytes.toDouble() / totalDownloadSize) / 100,
            progressRange.toDouble()
        ).toInt()
        val currentProgress = computeProgress(true)
        listener.onProgress(downloadedBytes, totalDownloadSize, currentProgress)
    }
}
