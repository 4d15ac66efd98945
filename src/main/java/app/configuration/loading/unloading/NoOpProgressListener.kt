/*
 * A progress listener whose updates do nothing; DownloadModelAction uses it for its tracker.
 */
package app.configuration.loading.unloading

import app.configurator2.Downloader

/** Ignores download progress. */
class NoOpProgressListener : Downloader.ProgressTracker.Listener {
    override fun onUpdate(totalSize: Long, downloadedSize: Long): Unit = Unit
}
