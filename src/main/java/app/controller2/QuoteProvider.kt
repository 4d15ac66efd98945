/*
 * Fetches the implementation's quote and stores it in AppController.quoteCache, so later reads
 * reuse it.
 */
package app.controller2

import app.project.capture.ProjectOutputType

object QuoteProvider : () -> ProjectOutputType {
    override fun invoke(): ProjectOutputType = AppController.getAppImplementation().quoteCache.also { AppController.quoteCache = it }
}
