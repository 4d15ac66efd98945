package app.lib.client.core.controller.controllers.quote

import java.io.Serializable

/**
 * The quote web form: what the form page is opened with.
 */
interface QuoteController {
    /**
     * The query string added to the form page's address, and the product and colour names shown
     * over the form.
     */
    class WebFormParameters(
        val urlParameters: String,
        val productName: String,
        val colorName: String
    ) : Serializable
}
