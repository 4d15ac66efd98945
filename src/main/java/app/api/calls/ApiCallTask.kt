/*
 * Runs when an API call finishes and moves the shared download progress forward. It adds the
 * call's step count, capped at totalSteps, to DownloadState.apiStepsBefore, logs the API name and
 * returns the recomputed progress.
 */
package app.api.calls

import app.api.calls.DownloadState.apiStepsBefore
import app.api.calls.DownloadState.computeProgress
import app.api.calls.DownloadState.countSteps
import app.api.calls.DownloadState.log
import app.api.calls.DownloadState.totalSteps
import com.talrerel.osmose.core.model.enums.api.APIEndpoint
import com.talrerel.osmose.core.model.objects.runtime.api.ApiCall
import io.reactivex.rxjava3.functions.Supplier
import kotlin.math.min

class ApiCallTask(val endpoint: APIEndpoint, val call: ApiCall) : Supplier<Int> {
    override fun get(): Int {
        val apiInfo = DownloadEndpoints.infoOf(endpoint)
        apiStepsBefore +=
            min(countSteps(apiInfo, call), totalSteps)
        log("Api finished : " + apiInfo.apiName)
        return computeProgress(false)
    }
}
