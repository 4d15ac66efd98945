package app.api

import app.api.calls.DownloadEndpoints as CacheDownloader
import com.talrerel.osmose.android.api.ApiService
import com.talrerel.osmose.core.model.enums.api.APIEndpoint
import io.reactivex.rxjava3.functions.Function

/**
 * a transformer that's doing the actual networking to send the quote with the given parameters.
 */
internal class QuoteRequestMapper(private val urlParameters: Map<String, Any>) : Function<Any, Any> {
    @Throws(Exception::class)
    override fun apply(call: Any): Any {
        val service = call as ApiService
        // The target URL comes from the QUOTE_CONNECTOR endpoint, not from the parameters; a null
        // direct call throws.
        return service.quote(
            (CacheDownloader.infoOf(APIEndpoint.QUOTE_CONNECTOR).buildDirectCall()!!).url,
            urlParameters
        )
    }
}
