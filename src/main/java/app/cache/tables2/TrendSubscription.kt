/*
 * Emits every cached trend that has a photo to a Flowable subscriber, reading the trends one by
 * one from TrendCache's cursor and stopping early when the subscriber cancels. Any exception is
 * delivered through onError, and the cursor is closed in every case.
 */
package app.cache.tables2

import com.talrerel.osmose.core.model.objects.server.Trend
import io.reactivex.rxjava3.core.FlowableEmitter
import io.reactivex.rxjava3.core.FlowableOnSubscribe

class TrendSubscription(
    private val trendCache: TrendCache
) : FlowableOnSubscribe<Trend> {

    override fun subscribe(subscriber: FlowableEmitter<Trend>) {
        val cursor = trendCache.queryTrendCursor(null)
        cursor.use {
            try {
                // Cancellation is checked before each row, and trends that come back null are
                // skipped without ending the stream.
                while (!subscriber.isCancelled && cursor.moveToNext()) {
                    val trend = trendCache.readTrend(cursor)
                    if (trend != null) {
                        subscriber.onNext(trend)
                    }
                }
                if (!subscriber.isCancelled) {
                    subscriber.onComplete()
                }
            } catch (e: Exception) {
                subscriber.onError(e)
            }
        }
    }
}
