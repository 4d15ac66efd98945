package app.api

import app.recap.RecapTypes
import com.talrerel.osmose.core.model.application.Model
import com.talrerel.osmose.core.model.objects.runtime.views.project.ProjectRecapView
import com.talrerel.osmose.core.model.objects.server.upload.QuoteEcolix
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.schedulers.Schedulers
import retrofit2.Response

/**
 * Requests to the catalogue server outside the catalogue download.
 */
object ApiRequests {

    /**
     * Sends the cart to the quote connector and emits the quote id that the server returns in its
     * `result` header. The items go by reference when the quote route is the by-reference one,
     * else as full configurations.
     */
    @JvmStatic
    fun sendCartQuote(
        sessionStore: RecapTypes,
        items: List<ProjectRecapView>,
        externalTokenId: String?,
        ecolixLogin: String?,
        ecolixPassword: String?,
        ecolixStoreCode: String?
    ): Single<String> {
        val quote = if (Model.controller().quoteEndpoint() == "quote_ref_by_ids") {
            QuoteEcolix.byReferences(items, externalTokenId)
        } else {
            QuoteEcolix.fullConfiguration(items, externalTokenId)
        }
        quote.setEcolixAccountInfo(ecolixLogin.orEmpty(), ecolixPassword.orEmpty(), ecolixStoreCode.orEmpty())
        @Suppress("UNCHECKED_CAST")
        val body = quote.toSimpleMap() as Map<String, Any>
        return ApiServiceProvider.getService(ApiServiceProvider.ServiceMode.DIRECT)
            .flatMap { service ->
                @Suppress("UNCHECKED_CAST")
                QuoteRequestMapper(body).apply(service) as Single<Response<Void>>
            }
            .map { response -> ResultHeaderExtractor.apply(response) as String }
            .subscribeOn(Schedulers.io())
    }
}
