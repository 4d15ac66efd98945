package app.configuration.loading.unloading

import app.configurator2.Downloader

/** Ignores download progress. */
class NoOpProgressListener : Downloader.Progress.ProgressCallback {
    /**
     * Both values are ignored, so no progress is shown.
     */
    override fun onProgress(downloaded: Long, total: Long): Unit = Unit
}
