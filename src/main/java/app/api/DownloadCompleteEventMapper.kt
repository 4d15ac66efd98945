/*
 * Maps an ApiService into the Single that reports a completed download, sent to the SECURITY
 * endpoint's direct-call url together with the application id.
 */
package app.api

import com.talrerel.osmose.android.TalrerelApplication
import com.talrerel.osmose.android.api.ApiService
import app.api.calls.DownloadEndpoints as CacheDownloader
import com.talrerel.osmose.core.model.enums.api.APIEndpoint
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.functions.Function
import retrofit2.Response

/**
 * object to map an apiService into its downloadCompleteEvent call
 */
internal object DownloadCompleteEventMapper : Function<Any, Single<Response<Void>>> {
    @Throws(Exception::class)
    override fun apply(apiService: Any): Single<Response<Void>> {
        // The input must be an ApiService and buildDirectCall must return a call, otherwise a cast
        // or null-assertion exception fails the stream.
        return (apiService as ApiService).downloadCompleteEvent(
            CacheDownloader.infoOf(
                APIEndpoint.SECURITY
            ).buildDirectCall()!!.url, TalrerelApplication.getApplicationId()
        )
    }
}
