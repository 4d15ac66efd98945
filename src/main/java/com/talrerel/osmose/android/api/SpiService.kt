/*
 * Declares one Retrofit POST that sends a project map as the body and returns a map.
 */
package com.talrerel.osmose.android.api

import retrofit2.http.Body
import retrofit2.http.POST
import io.reactivex.rxjava3.core.Single

@JvmSuppressWildcards
interface SpiService {

	@POST("api/smo/import/documentImportTalrerelProject/")
	fun createProject(@Body project: Map<String, Any?>): Single<Map<String, Any>>
}
