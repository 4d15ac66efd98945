package app.datalayer.cached

import app.data.cached.DataLayer2
import app.data.cached.DataLayerManager

/**
 * A DataLayer2 bound to the given manager, with no members of its own.
 */
internal class ShadeDataStore(instance: DataLayerManager) : DataLayer2(instance)
