package app.datalayer.cached

import app.data.cached.DataLayer2
import app.data.cached.DataLayerManager

/**
 * Data layer for accessory links, with no behaviour of its own beyond DataLayer2.
 */
class AccessoryLinkLoader(instance: DataLayerManager) : DataLayer2(instance)
