/*
 * Adapts a furniture data source into a row-to-furniture function: each row is handed to
 * readFurniture together with the stored temp data and an empty map.
 */
package app.datalayer.cached

import app.data.cached.DbRow
import com.talrerel.osmose.core.model.objects.server.Furniture
import io.reactivex.rxjava3.core.FlowableEmitter

internal class FurnitureBuilder(
    private val data: Furniture.FurnitureTempData,
    private val furnitureDataSource: FurnitureDataSource,
    private val subscriber: FlowableEmitter<*>?
) : (DbRow) -> Furniture {
    override fun invoke(row: DbRow): Furniture {
        // The same data instance is passed for every row this builder handles.
        return furnitureDataSource.readFurniture(
            data,
            row,
            emptyMap()
        )
    }
}
