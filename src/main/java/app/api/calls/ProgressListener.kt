package app.api.calls

import app.api.calls.ApiDownloadManager.computeProgress
import app.api.calls.ApiDownloadManager.downloadedBytes
import app.api.calls.ApiDownloadManager.progress
import app.api.calls.ApiDownloadManager.progressRange
import app.api.calls.ApiDownloadManager.totalDownloadSize
import app.configurator2.Downloader
import kotlin.math.min

internal class ProgressListener(val listener: ProgressListener2) : Downloader.ProgressCallback {
    override fun onProgress(bytes: Long) {
        downloadedBytes += bytes
        // Clamps the byte count so progress never exceeds the total.
        downloadedBytes = min(downloadedBytes, totalDownloadSize)
        progress = min(
            progressRange * (if (totalDownloadSize == 0L) 0.0 else 100 * downloadedBytes.toDouble() / totalDownloadSize) / 100,
            progressRange.toDouble()
        ).toInt()
        val currentProgress = computeProgress(true)
        listener.onProgress(downloadedBytes, totalDownloadSize, currentProgress)
    }
}
