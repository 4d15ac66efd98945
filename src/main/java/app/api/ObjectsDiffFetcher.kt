/*
 * Fetches the objects changed since a given timestamp for one endpoint and emits each of them as a
 * ValueMap. The diff call is built first and then run on the direct service. The returned lists
 * pass through RxUtils.ListFlattenTransformer before each item is wrapped. Work runs on the io
 * scheduler, and failures are retried through RetryWithDelay, labelled with the endpoint's api
 * name.
 */
package app.api

import app.api.calls.EndpointCalls
import app.configurator2.RetryWithDelay
import app.configurator2.RxUtils
import com.talrerel.osmose.core.model.application.Model
import com.talrerel.osmose.core.model.enums.application.Strings
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.functions.Function
import io.reactivex.rxjava3.schedulers.Schedulers
import app.database.tables.ValueMap
import org.reactivestreams.Publisher

/**
 * object that's fetching data from diff calls and wraps the results into dictionaries
 */
internal class ObjectsDiffFetcher(private val apiInfo: EndpointCalls) : Function<Long, Publisher<ValueMap>> {
    @Throws(Exception::class)
    override fun apply(date: Long): Publisher<ValueMap> {
        // A null diff call throws immediately.
        val diffCall = apiInfo.endpoint.diffCall(
            Model.instance().text(Strings.APPLICATION_ID),
            date
        )!!
        // The service Single becomes a Flowable of lists, but ContentToResultMapper casts each
        // item to a Map, so the transformer must emit single maps.
        return ApiServiceProvider.getService(ApiServiceProvider.ServiceMode.DIRECT)
            .flatMapPublisher { service ->
                @Suppress("UNCHECKED_CAST")
                ObjectsCallMapper(diffCall).apply(service) as Flowable<MutableList<Map<String, Any>>>
            }
            .compose(RxUtils.ListFlattenTransformer())
            .map(ContentToResultMapper)
            .subscribeOn(Schedulers.io())
            .retryWhen(
                RetryWithDelay(
                    "Getting objects diff for ${apiInfo.apiName}",
                    false
                )
            )
    }
}
