package app.datalayer.cached

import app.data.cached.AbstractDataLayer
import app.data.cached.DataLayerManager

/**
 * Data layer for accessory links, with no behaviour of its own beyond AbstractDataLayer.
 */
class AccessoryLinkLoader(instance: DataLayerManager) : AbstractDataLayer(instance)
