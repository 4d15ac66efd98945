package app.api

import com.talrerel.osmose.android.api.ApiService
import com.talrerel.osmose.core.model.objects.runtime.api.ApiCall
import io.reactivex.rxjava3.functions.Function

/**
 * a transformer that's doing the actual networking for the given objects call.
 */
internal class ObjectsCallMapper(private val apiCall: ApiCall) : Function<Any, Any> {
    @Throws(Exception::class)
    override fun apply(call: Any): Any {
        // The input must be an ApiService emitted by ApiServiceProvider.getService.
        val service = call as ApiService
        return service.objects(apiCall.url, apiCall.urlParameters)
    }
}
