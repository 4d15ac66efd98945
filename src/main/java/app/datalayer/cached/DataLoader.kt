package app.datalayer.cached

import app.data.cached.DataLayer2
import app.data.cached.DataLayerManager

/**
 * Adds nothing to DataLayer2.
 */
class DataLoader(manager: DataLayerManager) : DataLayer2(manager)
