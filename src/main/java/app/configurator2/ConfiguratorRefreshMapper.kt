/*
 * Wraps each DocumentDownload in a new Downloader, the same mapping as ConfiguratorMapper does.
 */
package app.configurator2

import app.documents.files.DocumentDownload
import io.reactivex.rxjava3.functions.Function

object ConfiguratorRefreshMapper : Function<DocumentDownload, Downloader> {
    override fun apply(download: DocumentDownload): Downloader {
        return Downloader(download)
    }
}
