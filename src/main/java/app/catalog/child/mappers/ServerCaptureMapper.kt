package app.catalog.child.mappers

import app.data.cached.DataLayerManager
import app.data.cached.DataLayerManager.DataLayerType
import app.datalayer.cached.CaptureRepository
import com.talrerel.osmose.android.runtimeObjects.navigation.catalog.CatalogItem
import io.reactivex.rxjava3.functions.Function

/**
 * Loads captures for a list of CatalogItem from the server-captures data layer.
 */
object ServerCaptureMapper : Function<Any, Any> {
    override fun apply(t: Any?): Any {
        t as List<CatalogItem>
        val serverCapturesDataLayer =
            DataLayerManager.instance!!.getDataLayer(DataLayerType.SERVER_CAPTURES) as CaptureRepository
        return serverCapturesDataLayer.loadCaptures(t)
    }
}
