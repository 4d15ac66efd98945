/*
 * Declares one Retrofit POST to a path relative to the base URL, answered as a map.
 */
package com.talrerel.osmose.android.api

import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.POST
import io.reactivex.rxjava3.core.Single

interface SpiAuthentication {

	@POST("api/auth/connectAutoWithAuthToken/") fun authentication(
		@Body authBody: RequestBody
	): Single<Map<String, Any>>
}
