package app.datalayer.cached

import app.data.cached.AbstractDataLayer
import app.data.cached.DataLayerManager

/**
 * Adds nothing to AbstractDataLayer.
 */
class DataLoader(manager: DataLayerManager) : AbstractDataLayer(manager)
