package app.api

import com.talrerel.osmose.android.TalrerelApplication
import com.talrerel.osmose.android.api.ApiService
import io.reactivex.rxjava3.functions.Function

/**
 * a transformer that's doing the actual networking to get the objects to remove.
 */
internal class ObjectsToRemoveRequest(
    private val request: ObjectsToRemoveFetcher,
    private val ids: List<Long>,
    private val lastUpdateDate: Long
) : Function<Any, Any> {
    @Throws(Exception::class)
    override fun apply(call: Any): Any {
        val service = call as ApiService
        // The URL comes from the owning fetcher's call, so every request built by one fetcher hits
        // the same route.
        return service.toRemove(
            request.call.url, ids, lastUpdateDate, TalrerelApplication.getApplicationId()
        )
    }
}
