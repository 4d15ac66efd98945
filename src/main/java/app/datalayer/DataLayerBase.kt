package app.datalayer

import app.data.cached.DataLayer2
import app.data.cached.DataLayerManager

/**
 * Base of the data layers that keep their own caches and clear them in reset2.
 */
abstract class DataLayerBase(instance: DataLayerManager) : DataLayer2(instance)
