/*
 * Requests the objects to remove for a list of ids and a last update date, then wraps each
 * response map in a ValueMap through ResultWrapper. The request runs on the io scheduler, and
 * failures are retried via RetryWithDelay, labelled with the endpoint's api name.
 */
package app.api

import app.api.calls.EndpointCalls
import app.common.Pair2
import app.configurator2.RetryWithDelay
import com.talrerel.osmose.core.model.objects.runtime.api.ApiCall
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.functions.Function
import io.reactivex.rxjava3.schedulers.Schedulers
import app.database.tables.ValueMap
import org.reactivestreams.Publisher

/**
 * transformer that gets diff objects to remove from the objects to remove server route.
 * the results are wrapped into ValueMaps
 */
internal class ObjectsToRemoveFetcher(val call: ApiCall, private val apiInfo: EndpointCalls) :
    Function<Any, Publisher<ValueMap>> {
    @Throws(Exception::class)
    override fun apply(result: Any): Publisher<ValueMap> {
        // The input must be a Pair2 whose first value is a List and whose second is a Long. Any
        // other shape throws a ClassCastException before any request is made.
        val pair = result as Pair2<*, *>
        val ids = pair.first as List<Long>
        val lastUpdateDate = pair.second as Long
        // ObjectsToRemoveRequest receives this fetcher itself rather than a url, and reads
        // call.url from it when the request runs.
        return ApiServiceProvider.getService(ApiServiceProvider.ServiceMode.DIRECT)
            .flatMapPublisher { service ->
                @Suppress("UNCHECKED_CAST")
                ObjectsToRemoveRequest(
                    this,
                    ids,
                    lastUpdateDate
                ).apply(service) as Flowable<Map<String, Any>>
            }
            .map(ResultWrapper)
            .subscribeOn(Schedulers.io())
            .retryWhen(
                RetryWithDelay(
                    "Getting objects to remove for ${apiInfo.apiName}",
                    false
                )
            )
    }
}
