/*
 * Turns the raw authentication response into a SessionInfo. It fails with IllegalArgumentException
 * when the server reports failure or when the token or service url is not returned.
 */
package app.api

import app.api.SpiSessionProvider.SessionInfo
import app.database.tables.ValueMap
import io.reactivex.rxjava3.functions.Function

/**
 * object to parse the result of the authentication call
 */
internal object AuthenticationResultParser : Function<Any, Any> {
    /**
     * check if the response if sucessful and returns a SessionInfo from the result
     */
    override fun apply(result: Any): SessionInfo {
        val responseMap = ValueMap(result as Map<String, Any>, true)
        // A "success" flag that reads false rejects the response. Missing message and code fall
        // back to placeholder text, so the exception always names both.
        if (!responseMap.getBoolean("success")) {
            val errorMessage = responseMap.getNonBlankString("message") ?: "No error message"
            val errorCode = responseMap.getLongOrNull("errorCode")?.toString() ?: "No error code"
            throw IllegalArgumentException(
                "Spi authentication failed. Error message: \"" + errorMessage + "\", error code: \"" + errorCode + "\""
            )
        }
        // Token and service url both come from the nested "data" map, and either one coming back
        // null throws.
        val data = ValueMap(responseMap.getMap("data"), false)
        return SessionInfo(
            sessionToken = data.getNonBlankString("token") ?: throw IllegalArgumentException(
                "Spi session token cannot be null"
            ),
            serviceUrl = data.getNonBlankString("wsUrlRest") ?: throw IllegalArgumentException(
                "Spi service url cannot be null"
            )
        )
    }
}
