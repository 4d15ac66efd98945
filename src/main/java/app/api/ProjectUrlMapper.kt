/*
 * Checks the project creation response and turns its project id into the url that opens that
 * project, signed with a fresh token from SpiSessionProvider. A failure response or a missing id
 * raises IllegalArgumentException.
 */
package app.api

import app.configurator3.getFlavorString
import app.database.tables.ValueMap
import com.talrerel.osmose.android.jcbordelet.R
import io.reactivex.rxjava3.functions.Function

/**
 * object to generate the project creation url
 */
internal class ProjectUrlMapper(private val generator: QuoteSpiGenerator) : Function<Any?, String> {
    override fun apply(result: Any?): String {
        // The cast also smart-casts result, so the rest of the method treats it as a map.
        result as Map<String, Any>
        val responseMap = ValueMap(result, true)

        if (!responseMap.getBoolean("success")) {
            val errorMessage = responseMap.getNonBlankString("message") ?: "No error message"
            val errorCode = responseMap.getLongOrNull("errorCode")?.toString() ?: "No error code"

            throw IllegalArgumentException("Spi project creation failed. Error message: \"" + errorMessage + "\", error code: \"" + errorCode + "\"")
        }

        val projectId = responseMap.getNonBlankString("projectID") ?: throw IllegalArgumentException(
            "Spi project id cannot be null"
        )

        // The flavor's base url gets mode, client id, signature and project id as query
        // parameters. createSignature runs here, so its timestamp is the moment the response is
        // mapped.
        return (generator.context.getFlavorString(R.string.spi_base_url) + "?mode=openProject" +
                "&authClientId=" + generator.context.getFlavorString(R.string.spi_client_id) +
                "&authToken=" + SpiSessionProvider.createSignature(generator.context) +
                "&projectID=$projectId")
    }
}
