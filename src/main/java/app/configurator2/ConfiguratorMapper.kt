/*
 * Wraps each DocumentDownload in a new Downloader, for use as an RxJava map function.
 */
package app.configurator2

import app.documents.files.DocumentDownload
import io.reactivex.rxjava3.functions.Function

object ConfiguratorMapper : Function<DocumentDownload, Downloader> {
    override fun apply(download: DocumentDownload): Downloader {
        return Downloader(download)
    }
}
