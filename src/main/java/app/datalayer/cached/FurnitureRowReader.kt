package app.datalayer.cached

import app.data.cached.DbRow
import com.talrerel.osmose.core.model.objects.server.Furniture
import io.reactivex.rxjava3.core.FlowableEmitter

/**
 * Reader for a [Furniture] cursor and fill the partial list objects.
 */
internal class FurnitureRowReader(
    private val data: Furniture.FurnitureTempData,
    private val loader: FurnitureDataSource,
    private val subscriber: FlowableEmitter<Furniture>?) : (DbRow) -> Furniture {
    /**
     * An empty category map is passed, so no categories are resolved for the row.
     */
    override fun invoke(input: DbRow): Furniture {
        return loader.readFurniture(data, input, emptyMap())
    }
}
