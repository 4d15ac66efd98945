package app.api

import app.exceptions.CodedException
import io.reactivex.rxjava3.functions.Function
import retrofit2.Response

/**
 * object that will check the response to ensure that the status code is ok and returns its "result" header
 */
internal object ResultHeaderExtractor : Function<Any, Any> {
    @Throws(Exception::class)
    override fun apply(response: Any): Any {
        response as Response<*>
        if (!response.isSuccessful) {
            // Keeps the HTTP status as the exception code so callers can branch on it.
            throw CodedException(
                "Bad response from server : ${response.code()}",
                response.code()
            )
        }
        // Returns null when the response has no "result" header.
        return response.headers()["result"]!!
    }
}
