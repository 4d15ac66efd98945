/*
 * For a pair whose second item is a PreloadSet, records the set's total size on the shared
 * tracker, downloads the set and then emits the incoming pair unchanged.
 */
package app.configurator2

import app.common.Pair2
import app.project.edit.PreloadSet
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.functions.Function

class DownloadPreparedMapper(private val prepared: Downloader.ProgressTracker) : Function<Pair2<Any?, PreloadSet>, Single<Pair2<Any?, PreloadSet>>> {
    override fun apply(furnitures: Pair2<Any?, PreloadSet>): Single<Pair2<Any?, PreloadSet>> {
        // Interrupts downloads still running from earlier calls before this set starts on a fresh
        // pool.
        Downloader.resetExecutor()

        prepared.totalBytes = furnitures.second.totalSize()
        if (prepared.totalBytes > 0) {
            prepared.listener.onUpdate(prepared.totalBytes, prepared.downloadedBytes)
        }

        return Downloader.downloadPrepared(prepared, Single.just(furnitures.second)).map(PairFirst(furnitures))
    }
}
