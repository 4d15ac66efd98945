package app.api

import app.api.calls.EndpointCalls
import app.configurator2.RetryWithDelay
import app.configurator2.RxUtils
import com.talrerel.osmose.core.model.application.Model
import com.talrerel.osmose.core.model.enums.application.Strings
import io.reactivex.rxjava3.functions.Function

/**
 * object that's fetching data from diff calls and wraps the results into dictionaries
 */
internal class ObjectsDiffFetcher(private val apiInfo: EndpointCalls) : Function<Any, Any> {
    @Throws(Exception::class)
    override fun apply(date: Any): Any {
        // The date cast fails unless the upstream emits a Long; a null diff call throws
        // immediately.
        val diffCall = apiInfo.endpoint.diffCall(
            Model.instance().text(Strings.APPLICATION_ID),
            date as Long
        )!!
        // Each step goes through the DIRECT service; the retry wrapper repeats the request with a
        // delay on failure.
        return ApiServiceProvider.getService(ApiServiceProvider.ServiceMode.DIRECT)
            .e(ObjectsCallMapper(diffCall))
            .d(RxUtils.ListFlattenTransformer())
            .n(ContentToResultMapper)
            .w(s1.b.a.j.a.b_4)
            .r(
                RetryWithDelay(
                    "Getting objects diff for ${apiInfo.apiName}",
                    false
                )
            )
    }
}
