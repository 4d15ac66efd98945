/*
 * Declares the price configuration link data layer, which adds nothing to AbstractDataLayer.
 */
package app.datalayer.cached

import app.data.cached.AbstractDataLayer
import app.data.cached.DataLayerManager

internal class PriceConfigurationLinkData(instance: DataLayerManager) : AbstractDataLayer(instance)
