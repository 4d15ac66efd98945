package app.api

import app.network.NetworkStatus
import com.talrerel.osmose.android.api.SpiService
import retrofit2.Retrofit
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * This class creates and caches the spi service
 *
 * When we create this service, we cache it and save the SpiServiceUrl that is used to construct it
 * But before using it, we should compare the URLs to know if we need to delete it and reconstruct it
 * sometimes the backend can choose for us another URL to use
 */
internal class SpiServiceProvider(private val serviceUrl: String) : () -> Pair<String, SpiService> {
    override fun invoke(): Pair<String, SpiService> {
        // make sure the base url ends with a slash
        val finalUrl = if (serviceUrl.endsWith("/")) serviceUrl else "$serviceUrl/"
        // Uses the shared NetworkStatus.httpClient, so these calls share its configuration with
        // the other services.
        val shortLivedServiceInit: Retrofit = Retrofit.Builder()
            .baseUrl(finalUrl)
            .client(NetworkStatus.httpClient)
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
            .build()

        val spiService = shortLivedServiceInit.create(SpiService::class.java)
        // Keeps the unmodified serviceUrl, not finalUrl, so callers comparing against a URL from
        // the backend match it without the added slash.
        val result = Pair(serviceUrl, spiService)
        // Replaces any earlier cached pair; only one spi service is held at a time.
        ApiServiceProvider.spiServices = result
        return result
    }
}
