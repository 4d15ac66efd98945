/*
 * Adds the token as an access_token query parameter to every request URL passing through, then
 * continues the OkHttp chain.
 */
package app.network

import okhttp3.Interceptor
import okhttp3.Response

class AccessTokenInterceptor(val token: String) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val url = request.url.newBuilder()
            .addQueryParameter("access_token", token)
            .build()
        val newRequest = request.newBuilder().url(url).build()
        return chain.proceed(newRequest)
    }

}
