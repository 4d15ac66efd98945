/*
 * Turns a collection row into an FCollection by reading only its id, name and technical
 * information columns and setting every other field to a fixed value.
 */
package app.datalayer.cached

import app.data.cached.AbstractDataLayer
import app.data.cached.DataLayerManager
import app.data.cached.DbRow
import com.talrerel.osmose.core.model.objects.server.FCollection

/**
 * Reads [FCollection] objects from the database.
 */
internal class CollectionData(instance: DataLayerManager) : AbstractDataLayer(instance) {
  fun readCollection(
    cursor: DbRow,
    temporary: FCollection.CollectionTempData
  ): FCollection {
    // The id column must not be null, or `!!` throws.
    temporary.id = cursor.getLongObject(0)!!
    temporary.name = cursor.getString(1)
    // The reference is always empty, and the collection is always active and enabled for web
    // sending, whatever the row holds.
    temporary.reference = ""
    temporary.observation = null
    temporary.technicalInformation = cursor.getStringOrNull(2)
    temporary.technicalDescription = null
    temporary.style = null
    temporary.providerId = null
    temporary.providerName = null
    temporary.designerName = null
    temporary.congres = null
    temporary.isActive = true
    temporary.isWebSendingEnabled = true
    return FCollection(temporary)
  }
}
