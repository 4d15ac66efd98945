/*
 * Maps an emitted list of furniture ids to the data layer's stream of the matching furniture.
 */
package app.catalog.child.mappers

import app.data.cached.DataLayerManager
import io.reactivex.rxjava3.functions.Function
import io.reactivex.rxjava3.core.Flowable
import com.talrerel.osmose.core.model.objects.server.CategoryChild

object IdsMapper : Function<Any, Flowable<out CategoryChild>> {
    override fun apply(t: Any): Flowable<out CategoryChild> {
        // A non-list input throws ClassCastException. The element type is not checked at this
        // cast.
        val ids = t as List<Long>

        val furnitures = DataLayerManager.instance!!.furnitures
        return furnitures.furnituresByIds(ids)
    }
}
