/*
 * Builds the lazy RxJava streams for the catalogue download endpoints and sends a cart quote.
 * buildApiCalls pairs each call with a Flowable that fetches the Retrofit service, makes the
 * request on subscription and flattens the answer into ValueMap rows. sendCartQuote builds the
 * quote body eagerly and emits the id read from the response. Both reach the server through
 * ApiServiceProvider's DIRECT service.
 */
package app.api

import android.content.Context
import app.api.calls.EndpointCalls
import app.common.Pair2
import app.configurator2.RetryWithDelay
import app.database.tables.ValueMap
import app.recap.RecapTypes
import com.talrerel.osmose.core.model.enums.api.APIEndpoint
import com.talrerel.osmose.core.model.enums.api.ApiCallMode
import com.talrerel.osmose.core.model.objects.runtime.api.ApiCall
import io.reactivex.rxjava3.core.Flowable
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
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
     * The calls of one endpoint of a download, each with the rows the server answers, parsed into
     * ValueMaps: a JSON array gives one row per element, an object (time, version) one row. The
     * calls are made when the rows are subscribed to, on the IO scheduler, retried by
     * [RetryWithDelay] ([logOnly] makes it only log).
     */
    @JvmStatic
    internal fun buildApiCalls(context: Context, info: EndpointCalls, logOnly: Boolean): List<Pair2<ApiCall, Flowable<ValueMap>>> {
        // One pair per call that is not FAKE, in the order of info.types and then callsFor for
        // each type.
        val calls = ArrayList<Pair2<ApiCall, Flowable<ValueMap>>>()
        for (type in info.types) {
            for (call in info.callsFor(type)) {
                // FAKE calls get no pair at all, so callers never see them.
                if (call.mode == ApiCallMode.FAKE) continue
                // getService is a deferred Single, so each subscription, and each resubscription
                // by retryWhen, fetches the service again and picks up a token that changed in
                // between.
                val rows: Flowable<ValueMap> = ApiServiceProvider.getService(ApiServiceProvider.ServiceMode.DIRECT)
                    .flatMapPublisher { service ->
                        when {
                            // POST is tested first, so a POST call on the TIME or VERSION endpoint
                            // still posts and is read as a list. The body is postParameters, or an
                            // empty string when null. Its media type comes from the Content-Type
                            // header and is null when that header is absent or unparsable.
                            call.mode == ApiCallMode.POST -> service.objectsPost(
                                call.url,
                                call.headers.mapValues { (_, header) -> header.value() },
                                (call.postParameters ?: "").toRequestBody(
                                    call.headers["Content-Type"]?.value()?.toMediaTypeOrNull()
                                )
                            )
                            // A single object is wrapped in a one-element list so that every
                            // branch yields a list for flatMapIterable.
                            info.endpoint == APIEndpoint.TIME || info.endpoint == APIEndpoint.VERSION ->
                                service.`object`(call.url, call.urlParameters).map { listOf(it) }
                            else -> service.objects(call.url, call.urlParameters)
                        }
                    }
                    .flatMapIterable { it }
                    .map { row -> ValueMap(row, true) }
                    .subscribeOn(Schedulers.io())
                    .retryWhen(RetryWithDelay("Getting ${info.apiName}", logOnly))
                // Nothing goes over the network here; the request is made only when the caller
                // subscribes to rows.
                calls.add(Pair2(call, rows))
            }
        }
        return calls
    }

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
        // Only the exact value "quote_ref_by_ids" selects items by reference; any other endpoint
        // value sends full configurations.
        val quote = if (Model.controller().quoteEndpoint() == "quote_ref_by_ids") {
            QuoteEcolix.byReferences(items, externalTokenId)
        } else {
            QuoteEcolix.fullConfiguration(items, externalTokenId)
        }
        // A null credential is sent as an empty string.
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
