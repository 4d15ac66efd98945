package app.main.shared.core.app.output.webform

import app.lib.client.core.controller.controllers.quote.QuoteController

/**
 * Builds the parameters that the quote web form page is opened with.
 */
object WebFormGenerator {
    /** The link to the form for one product: its query string, name and colours. */
    fun ProductLink(urlParameters: String, productName: String, colorName: String) =
        QuoteController.WebFormParameters(urlParameters, productName, colorName)
}
