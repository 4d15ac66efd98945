/*
 * Holds the download plan as one lazily created instance (call lists per endpoint, the endpoint
 * order, the API mode and the server diff flags) and turns each endpoint's downloaded rows into a
 * Single. The JSONS endpoint goes to ServerJsonHandler as a single list. Other endpoints can first
 * synchronize their cache table, then write rows and the refresh date in batches on the io
 * scheduler. For a single-endpoint run they then fetch the table, and the last endpoint in the
 * order also runs ApiDownloadFinishedAction.
 */
package app.api.calls

import app.catalog.access.CatalogAccess
import app.core.common.data.database.AppDatabaseHolder
import app.core.common.data.database.DatabaseModule
import app.cache.database.DatabaseCache.CacheType
import app.cache.database.LinkedRowsMapper
import app.api.ApiServiceProvider
import app.database.tables.RefreshDateMapper
import app.database.tables.ValueMap
import app.data.cached.DataLayerManager
import app.configuration.loading.PreferencesStore as PreferencesData
import com.talrerel.osmose.core.model.enums.api.APIEndpoint
import com.talrerel.osmose.core.model.enums.api.ApiMode
import com.talrerel.osmose.core.model.objects.runtime.api.ApiCall
import com.talrerel.osmose.core.model.objects.server.Date
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.schedulers.Schedulers

class DownloadEndpoints private constructor() {

    /**
     * infoOf throws a NullPointerException for an endpoint that was never put in this map.
     */
    val infoByEndpoint = mutableMapOf<APIEndpoint, EndpointCalls>()

    var apiMode: ApiMode = ApiMode.TALREREL

    /**
     * downloadApi compares an endpoint's index here with the last index to find the final
     * endpoint.
     */
    val endpointOrder: MutableList<APIEndpoint> = mutableListOf()

    /**
     * These flags are passed unchanged to both table.synchronize and table.fetch.
     */
    val serverDiffConfigurations = mutableMapOf<CacheType, Boolean>()

    /** Clears the plan of an earlier run: the call lists, the order and the server diff settings. */
    fun reset() {
        infoByEndpoint.clear()
        endpointOrder.clear()
        serverDiffConfigurations.clear()
    }

    companion object {

        /** The cache table each endpoint fills. */
        val apiTypesByEndpoint =
            CacheType.values().associateBy { type -> type.endpoint }

        /**
         * Runs the post-processing pass over the downloaded tables once the last endpoint is
         * stored; returns the download progress it reaches.
         */
        fun postProcess(): Int = PostProcessDatabase().run()

        private var instance: DownloadEndpoints? = null

        fun getEndpointOrder(): List<APIEndpoint> = getInstance().endpointOrder

        fun infoOf(endpoint: APIEndpoint): EndpointCalls = getInstance().infoByEndpoint[endpoint]!!

        fun getInstance(): DownloadEndpoints {
            // The first call creates the instance, and every later call returns that same object.
            if (instance == null) instance = DownloadEndpoints()
            return instance!!
        }

        fun downloadApi(
            endpoint: APIEndpoint,
            call: ApiCall,
            rawData: Flowable<ValueMap>,
            date: Flowable<Date>,
            createTable: Boolean,
            synchroServer: Boolean,
            single: Boolean
        ): Single<Int> {
            val observable: Completable = when {
                // The rows are gathered into one list for ServerJsonHandler, and only completion
                // is kept from its result.
                endpoint == APIEndpoint.JSONS -> rawData.toList()
                    .map(ServerJsonHandler(getInstance()))
                    .ignoreElement()
                else -> {
                    val downloader = getInstance()
                    // The cache table is the one whose CacheType declares this endpoint; an
                    // endpoint with no such type fails on the !!.
                    val table = AppDatabaseHolder.instance!!
                        .preferences
                        .getCache(apiTypesByEndpoint[endpoint]!!)
                    val databaseCache = DatabaseModule.instance!!.configurationStore
                    // When synchroServer is false the chain starts straight away with the row
                    // upload.
                    val synchroServerCompletable =
                        if (synchroServer) table.synchronize(
                            downloader.apiMode,
                            createTable,
                            downloader.serverDiffConfigurations
                        ) else Completable.complete()

                    // Rows are written by batches of 1000, one batch at a time
                    var tableCompletable =
                        synchroServerCompletable.andThen(table.sendCall(call, rawData))
                            .concatWith(date.compose(RefreshDateMapper(table.tableName)))
                            .buffer(1000)
                            .observeOn(Schedulers.io())
                            .flatMapCompletable(LinkedRowsMapper<Any, Any>(databaseCache, table), false, 1)
                    // A single-endpoint run reads the table back right after its rows are written.
                    if (single)
                        tableCompletable = tableCompletable.andThen(
                            table.fetch(downloader.apiMode, downloader.serverDiffConfigurations)
                        )
                    // With an order of [A, B, C], only C (index 2, size 3 minus 1) adds the
                    // finished action.
                    if (single && getInstance().endpointOrder.indexOf(endpoint) == getInstance().endpointOrder.size - 1)
                        tableCompletable = tableCompletable.andThen(Completable.fromAction(ApiDownloadFinishedAction))
                    tableCompletable
                }
            }
            // When the chain completes, the Single emits the value from ApiCallTask(endpoint,
            // call), and errors pass through.
            return observable.toSingle(ApiCallTask(endpoint, call))
        }

        /**
         * The account's catalogue-access rows (name, photo_url, user_id), which the server answers
         * to the user_infos endpoint's direct call.
         */
        fun catalogAccesses(): Flowable<ValueMap> {
            // The !! fails if USER_INFOS yields no direct call.
            val call = EndpointCalls(APIEndpoint.USER_INFOS, false).buildDirectCall()!!
            // Each response is a list whose elements are emitted one by one and wrapped as
            // ValueMap, with subscription on the io scheduler.
            return ApiServiceProvider.getService(ApiServiceProvider.ServiceMode.DIRECT)
                .flatMapPublisher { it.objects(call.url, call.urlParameters) }
                .flatMapIterable { it }
                .map { ValueMap(it, true) }
                .subscribeOn(Schedulers.io())
        }

        fun saveSecondaryUserId(access: CatalogAccess?) {
            (DataLayerManager.instance!!
                .getDataLayer(DataLayerManager.DataLayerType.PREFERENCES) as PreferencesData).apply {
                // A null access stores an empty string, which clears the selected secondary user.
                putString(PreferencesData.Key.SELECTED_SECONDARY_USER_ID, access?.userId ?: "")
            }
        }
    }
}
