/*
 * Stateless singleton used as an RxJava mapping function over emitted category lists.
 */
package app.catalog.child.mappers

import app.data.cached.DataLayerManager
import app.data.cached.DataLayerManager.DataLayerType
import app.datalayer.cached.CaptureRepository
import com.talrerel.osmose.core.model.objects.server.Category
import io.reactivex.rxjava3.functions.Function
import io.reactivex.rxjava3.core.Flowable
import com.talrerel.osmose.core.model.objects.server.CategoryChild

/**
 * Loads the server captures of the emitted category list from the server-captures data layer.
 */
object ServerCaptureMapper : Function<Any, Flowable<out CategoryChild>> {
    override fun apply(t: Any?): Flowable<out CategoryChild> {
        // A non-list input throws, and so does null, since t is nullable. After the cast, t is
        // smart-cast to List<Category> for the call below.
        t as List<Category>
        // Throws ClassCastException if the layer registered for SERVER_CAPTURES is not a
        // CaptureRepository, and NullPointerException if no manager instance exists.
        val serverCapturesDataLayer =
            DataLayerManager.instance!!.getDataLayer(DataLayerType.SERVER_CAPTURES) as CaptureRepository
        return serverCapturesDataLayer.loadCaptures(t)
    }
}
