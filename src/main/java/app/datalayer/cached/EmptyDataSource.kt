/*
 * A data layer that adds nothing of its own to DataLayer.
 */
package app.datalayer.cached

import app.data.cached.DataLayer
import app.data.cached.DataLayerManager

internal class EmptyDataSource(instance: DataLayerManager) : DataLayer(instance)
