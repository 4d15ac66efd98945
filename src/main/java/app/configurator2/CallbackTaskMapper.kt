/*
 * Maps each Downloader to the Future of a DownloadTask submitted on Downloader's shared executor,
 * passing the holder's downloadCallback and true.
 */
package app.configurator2

import io.reactivex.rxjava3.functions.Function
import java.util.concurrent.Future

class CallbackTaskMapper(
    private val callbackHolder: Downloader.PrepareAndDownload
) : Function<Downloader, Future<*>> {
    override fun apply(downloader: Downloader): Future<*> {
        return Downloader.Companion.executor.submit(
            Downloader.DownloadTask(downloader, callbackHolder.downloadCallback, true)
        )
    }
}
