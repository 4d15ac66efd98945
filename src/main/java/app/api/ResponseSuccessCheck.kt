package app.api

import app.exceptions.MessageException
import io.reactivex.rxjava3.functions.Function
import retrofit2.Response

/**
 * object that will check the response to ensure that the status code is ok
 */
internal object ResponseSuccessCheck : Function<Any, Any> {
    @Throws(Exception::class)
    override fun apply(response: Any): String {
        // Any non-2xx status becomes a MessageException, so downstream steps see only successful
        // responses.
        if (!(response as Response<*>).isSuccessful) {
            throw MessageException("Bad response from server : ${response.code()}")
        }
        // The body is ignored; only the status matters.
        return "Success"
    }
}
