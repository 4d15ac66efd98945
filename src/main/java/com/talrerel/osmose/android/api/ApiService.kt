/*
 * Declares Retrofit endpoints whose address is given on each call through @Url, with responses
 * parsed into untyped maps or lists of maps. The GET and data POST calls return Flowable. quote
 * and downloadCompleteEvent return a Single of a bodiless Response, so the HTTP status is their
 * only result.
 */
package com.talrerel.osmose.android.api

import okhttp3.RequestBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.HeaderMap
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.QueryMap
import retrofit2.http.Url
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.core.Flowable

@JvmSuppressWildcards
interface ApiService {

	@GET fun diff(@Url url: String, @QueryMap parameters: Map<String, Any>): Flowable<List<Map<String, Any>>>

	@GET fun `object`(@Url url: String, @QueryMap parameters: Map<String, Any>): Flowable<Map<String, Any>>

	@POST fun objectPost(
		@Url url: String,
		@HeaderMap headers: Map<String, String>,
		@Body body: RequestBody
	): Flowable<Map<String, Any>>

	@POST fun objectsPost(
		@Url url: String,
		@HeaderMap headers: Map<String, String>,
		@Body body: RequestBody
	): Flowable<List<Map<String, Any>>>

	@GET fun objects(@Url url: String, @QueryMap parameters: Map<String, Any>): Flowable<List<Map<String, Any>>>

	/**
	 * Form-encoded: each id in the list is sent as its own ids[] field, so an empty list sends
	 * none.
	 */
	@FormUrlEncoded @POST fun toRemove(
		@Url url: String,
		@Field("ids[]") ids: List<Long>,
		@Field("last_update_date") lastUpdateDate: Long,
		@Field("application") application: String
	): Flowable<Map<String, Any>>

	@POST fun quote(@Url url: String, @Body quote: Map<String, Any>): Single<Response<Void>>

	@FormUrlEncoded @POST fun downloadCompleteEvent(
		@Url url: String, @Field("application") application: String
	): Single<Response<Void>>

	@GET fun version(
		@Url url: String,
		@Query("refresh") refresh: Boolean,
		@Query("application") application: String
	): Flowable<Map<String, Any>>
}
