package app.datalayer.cached

import app.data.cached.AbstractDataLayer
import app.data.cached.DataLayerManager

/**
 * A AbstractDataLayer bound to the given manager, with no members of its own.
 */
internal class ShadeDataStore(instance: DataLayerManager) : AbstractDataLayer(instance)
