/*
 * Maps each Downloader to the Future of a DownloadTask, run with the held progress callback and
 * false, submitted on Downloader's shared executor.
 */
package app.configurator2

import io.reactivex.rxjava3.functions.Function
import java.util.concurrent.Future

class CallbackSubmitter(
    private val callback: Downloader.ProgressCallback
) : Function<Downloader, Future<*>> {
    override fun apply(downloader: Downloader): Future<*> {
        return Downloader.Companion.executor.submit(
            Downloader.DownloadTask(downloader, callback, false)
        )
    }
}
