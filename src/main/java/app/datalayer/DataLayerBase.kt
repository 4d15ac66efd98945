package app.datalayer

import app.data.cached.AbstractDataLayer
import app.data.cached.DataLayerManager

/**
 * Base of the data layers that keep their own caches and clear them in clearCache.
 */
abstract class DataLayerBase(instance: DataLayerManager) : AbstractDataLayer(instance)
