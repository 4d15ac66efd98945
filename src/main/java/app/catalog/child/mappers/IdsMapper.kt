package app.catalog.child.mappers

import app.data.cached.DataLayerManager
import io.reactivex.rxjava3.functions.Function

object IdsMapper : Function<Any, Any> {
    override fun apply(t: Any): Any {
        // The input must be a List<Long>. Loading is delegated to the furniture data layer.
        val ids = t as List<Long>

        val furnitures = DataLayerManager.instance!!.furnitures
        val loaded = furnitures.furnituresByIds(ids)
        return loaded
    }
}
