/*
 * Maps a resolved catalog to a stream of furniture, looked up by id when one is given, otherwise
 * by reference.
 */
package com.talrerel.osmose.android.util

import app.data.cached.DataLayerManager
import com.talrerel.osmose.core.model.objects.server.Catalog
import com.talrerel.osmose.core.model.objects.server.Furniture
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.functions.Function

internal class FurnitureLoader(
  private val furnitureId: Long?,
  private val furnitureRef: String?
) : Function<Catalog, Flowable<Furniture>> {
  override fun apply(
    catalog: Catalog
  ): Flowable<Furniture> =
    if (furnitureId != null) {
      // The id wins: with id 7 and a reference both set, only furnituresByIds(listOf(7)) is
      // queried.
      DataLayerManager.instance!!.furnitures.furnituresByIds(
        listOf(furnitureId)
      )
    } else if (furnitureRef != null) {
      DataLayerManager.instance!!.furnitures
        .furnitureByReference(listOf(furnitureRef))
    } else {
      // Reached when id and reference are both null.
      throw IllegalArgumentException("Cannot get furniture without info")
    }
}
