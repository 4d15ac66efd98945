/*
 * Caches Retrofit and OkHttp objects so that each is rebuilt only when what it depends on changes.
 * The catalogue ApiService is kept per mode and rebuilt when the session token changes, as is the
 * token-carrying OkHttpClient. The SPI service is rebuilt when its URL changes. getService defers
 * the lookup until subscription, so every subscriber sees the token current at that moment.
 */
package app.api

import android.content.Context
import app.network.AccessTokenInterceptor
import app.network.NetworkStatus
import com.talrerel.osmose.android.api.ApiService
import com.talrerel.osmose.android.api.SpiAuthentication
import com.talrerel.osmose.android.api.SpiService
import io.reactivex.rxjava3.core.Single
import lib.app.main.android.api.ApiSession
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Builds and keeps the Retrofit services of the catalogue API and of the SPI connector. Catalogue
 * calls carry their full URL (@Url), so the base URL given to Retrofit is never used by them.
 */
object ApiServiceProvider {

    /** How the catalogue service reaches the server; the app only calls it directly. */
    enum class ServiceMode {
        DIRECT
    }

    /** Gives the session token sent with every catalogue call, when there is one. */
    class TokenManager(private val context: Context) {
        val token: String?
            get() = ApiSession.current?.token
    }

    /**
     * While null, the token is null and services use the shared client without a token
     * interceptor.
     */
    var tokenManager: TokenManager? = null

    /** SPI authentication service, built by [AuthenticationServiceProvider]. */
    var authentication: SpiAuthentication? = null

    /** Last SPI service built by [SpiServiceProvider], with the URL it was built for. */
    var spiServices: Pair<String, SpiService>? = null

    /**
     * Per mode, the service together with the token it was built for.
     */
    private val services = HashMap<ServiceMode, Pair<String?, ApiService>>()

    /** Emits the catalogue service; it is rebuilt when the session token changes. */
    fun getService(mode: ServiceMode): Single<ApiService> = Single.fromCallable { service(mode) }

    /**
     * Synchronized so that concurrent subscribers neither build two services nor race on the map.
     */
    @Synchronized
    private fun service(mode: ServiceMode): ApiService {
        // A cached service is reused only when its token equals the current one, and two null
        // tokens count as equal.
        val token = tokenManager?.token
        services[mode]?.let { (serviceToken, service) ->
            if (serviceToken == token) return service
        }
        val service = Retrofit.Builder()
            .baseUrl("http://localhost/")
            .client(client(token))
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
            .build()
            .create(ApiService::class.java)
        // A new token replaces the previous entry for the mode; the old service is dropped.
        services[mode] = Pair(token, service)
        return service
    }

    /** The shared client, with the token added to each request when there is one. */
    internal fun client(token: String?): OkHttpClient {
        // Without a token, the shared client is returned unchanged.
        if (token == null) return NetworkStatus.httpClient
        val cache = NetworkStatus.clientCache
        // clientCache holds one slot, so switching between two tokens rebuilds the client each
        // time. newBuilder keeps the shared client's connection pool and dispatcher.
        if (cache.first != token || cache.second == null) {
            cache.second = NetworkStatus.httpClient.newBuilder()
                .addInterceptor(AccessTokenInterceptor(token))
                .build()
            cache.first = token
        }
        return cache.second
    }

    /**
     * Returns the stored authentication when set; otherwise it is built from the context.
     */
    fun getAuthentication(context: Context): SpiAuthentication =
        authentication ?: AuthenticationServiceProvider(context).invoke()

    /** The SPI service for [serviceUrl], built again only when the URL changes. */
    fun spiService(serviceUrl: String): SpiService {
        // Same URL, same service; a different URL builds a new one.
        spiServices?.let { (url, service) ->
            if (url == serviceUrl) return service
        }
        return SpiServiceProvider(serviceUrl).invoke().second
    }
}
