/*
 * Supplies an Observable of the server time response for the TIME endpoint, built through
 * ApiRequests.
 */
package app.api

import android.content.Context
import app.api.calls.DownloadEndpoints as CacheDownloader
import com.talrerel.osmose.core.model.enums.api.APIEndpoint
import io.reactivex.rxjava3.functions.Supplier
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableSource
import app.database.tables.ValueMap

/**
 * object that supplies the download of the server date
 */
internal class TimeObservableProvider(private val context: Context) : Supplier<ObservableSource<ValueMap>> {
    override fun get(): ObservableSource<ValueMap> {
        // Only the first built call is used, and its second value is the Publisher converted
        // below. An empty list would throw IndexOutOfBoundsException.
        val timeObservable = ApiRequests
            .buildApiCalls(context, CacheDownloader.infoOf(APIEndpoint.TIME), false)[0].second
        return Observable.fromPublisher(timeObservable)
    }
}
