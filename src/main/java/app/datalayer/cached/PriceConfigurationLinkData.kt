package app.datalayer.cached

import app.data.cached.DataLayer2
import app.data.cached.DataLayerManager

/**
 * Holds no state; used as the typed handle whose manager reaches the link table.
 */
internal class PriceConfigurationLinkData(instance: DataLayerManager) : DataLayer2(instance)
