/*
 * Adds the PRICE_CONFIGURABLE menu section listeners on the shared application instance each time
 * it is invoked.
 */
package app.dorraren

import app.controller2.AppController
import app.controller2.AppImplementation

object ShowPriceConfigurableAction : (() -> Unit) {

    override fun invoke() {
        AppController.appImplementation
            .addListeners(AppImplementation.MenuSection.PRICE_CONFIGURABLE)
    }
}
