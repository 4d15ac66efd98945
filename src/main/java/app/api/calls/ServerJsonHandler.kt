/*
 * Turns the list of server JSON maps into cached API calls per endpoint. apply groups each entry's
 * file URL and size by endpoint. It rejects the batch if any required endpoint in
 * downloader.endpointOrder has no entry. It then replaces each present endpoint's cachedCalls with
 * GET calls and recomputes the download sizes.
 */
package app.api.calls

import app.common.Pair2
import app.database.tables.ValueMap
import app.errors.SimpleException
import com.talrerel.osmose.core.model.enums.api.APIEndpoint
import com.talrerel.osmose.core.model.enums.api.ApiCallMode
import com.talrerel.osmose.core.model.enums.api.ApiType
import com.talrerel.osmose.core.model.objects.runtime.api.ApiCall
import io.reactivex.rxjava3.functions.Function
import kotlin.math.max

class ServerJsonHandler(val downloader : DownloadEndpoints) : Function<Any, Any> {

    override fun apply(jsonsAsValues: Any) : Any{
        val jsonsMaps = (jsonsAsValues as List<ValueMap>)
        val endPontAndCalls = mutableMapOf<APIEndpoint, MutableList<Pair2<String, Long>>>()

        for(values in jsonsMaps) {
            // A missing or blank endpoint throws through !!, while a name that APIEndpoint.from
            // does not recognise is skipped silently.
            val endpoint = values.getNonBlankString("endpoint")!!
            val apiEndpoint = APIEndpoint.from(endpoint)
            if (apiEndpoint != null) {
                val calls = endPontAndCalls.getOrPut(apiEndpoint) { mutableListOf() }
                // Sizes are floored at 10240 bytes: a file_size of 500 becomes 10240, while 20000
                // stays 20000. A missing file_url throws IllegalArgumentException.
                calls.add(Pair2(values.getNonBlankString("file_url")
                    ?: throw IllegalArgumentException("Cannot find file_url in json api"),
                    max(values.getLong("file_size"), 10 * 1024L)))
            }
        }
        // This check throws before any cachedCalls are changed, so a rejected batch leaves the
        // previous calls in place.
        for(endPoint in downloader.endpointOrder) {
            if(endPoint.isRequired && !endPontAndCalls.keys.contains(endPoint)) {
                throw SimpleException("No data for ${endPoint.apiName} in server jsons.")
            }
        }

        for((endPoint,calls) in endPontAndCalls) {
            DownloadEndpoints.infoOf(endPoint).apply {
                // Endpoints absent from this batch keep their old cachedCalls; only endpoints that
                // have entries are cleared and refilled, in input order.
                cachedCalls.clear()
                for(call in calls) {
                    cachedCalls.add(
                        ApiCall(ApiType.TALREREL, ApiCallMode.GET,
                            call.first,call.second,null,null,null)
                    )
                }
                val ids = calls.asSequence()
                    .map(DownloadIdExtractor)
                    .filter(NonNullFilter)
                    .toList()
            }
        }
        DownloadState.log("Handle jsons")
        DownloadState.computeSizes()
        return Unit
    }
}
