package app.api

import android.content.Context
import app.api.calls.DownloadEndpoints as CacheDownloader
import com.talrerel.osmose.core.model.enums.api.APIEndpoint
import io.reactivex.rxjava3.functions.Supplier
import s1.b.a.f.f.e.g1

/**
 * object that supplies the download of the server date
 */
internal class TimeObservableProvider(private val context: Context) : Supplier<Any> {
    override fun get(): Any {
        // Takes only the first call built for the TIME endpoint; an empty list throws
        // IndexOutOfBoundsException.
        val timeObservable = ApiRequests
            .buildApiCalls(context, CacheDownloader.infoOf(APIEndpoint.TIME), false)[0].snd
        return g1(timeObservable)
    }
}
