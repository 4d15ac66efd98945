/*
 * Emits each home page from loadPages(null) in order, stops when cancelled and completes only if
 * still active. An exception from loading or from onNext goes to onError.
 */
package app.cache.tables2

import com.talrerel.osmose.core.model.objects.server.HomePage
import io.reactivex.rxjava3.core.FlowableEmitter
import io.reactivex.rxjava3.core.FlowableOnSubscribe

class HomePageSubscriber(private val homePageCache: HomePageCache) :
    FlowableOnSubscribe<HomePage> {

    @Throws(Exception::class)
    override fun subscribe(subscriber: FlowableEmitter<HomePage>) {
        try {
            val pages = homePageCache.loadPages(null)
            for (page in pages) {
                if (subscriber.isCancelled) break
                subscriber.onNext(page)
            }
            if (!subscriber.isCancelled) subscriber.onComplete()
        } catch (e: Exception) {
            subscriber.onError(e)
        }
    }
}
