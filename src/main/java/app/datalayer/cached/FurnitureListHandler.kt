/*
 * A batch callback that fills every link (FillMode.ALL) of each list of furniture it receives,
 * through the given data source.
 */
package app.datalayer.cached

import app.targets.loader.FillMode
import com.talrerel.osmose.core.model.objects.server.Furniture
import io.reactivex.rxjava3.core.FlowableEmitter

/**
 * Handler handling lists as they are provided.
 */
internal class FurnitureListHandler(private val loader: FurnitureDataSource, private val subscriber: FlowableEmitter<Furniture>?) : (List<Furniture>) -> Unit {
    override fun invoke(furnitures: List<Furniture>) {
        loader.fillLinks(furnitures, FillMode.ALL)
    }
}
