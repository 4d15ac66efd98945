/*
 * Hosts expose a possibly null configuration presenter; presenter defaults to it, so overriding
 * presenter redirects the quantity and leaves configurationPresenter as it is.
 */
package app.description

import app.configuration.view.ConfigurationPresenter

/** The datasheet screen that the description listeners refresh. */
interface DatasheetHost {
    val configurationPresenter: ConfigurationPresenter?

    /** The presenter that takes the quantity; the configuration presenter unless a host says otherwise. */
    val presenter: ConfigurationPresenter?
        get() = configurationPresenter
}
