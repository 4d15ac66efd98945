/*
 * Declares a furniture search and the calls around its result. searchFurniture, loadFurniture,
 * reloadFurniture and clearFurniture return a DbRow. dismissFurniture and setFurnitureLoading
 * return nothing.
 */
package app.catalog.view.action

import app.data.cached.DbRow
import app.datalayer.cached.FurnitureDataSource.RoomRule
import com.talrerel.osmose.core.model.enums.SortingOrder
import com.talrerel.osmose.core.model.objects.runtime.ParametricInformation
import com.talrerel.osmose.core.model.objects.runtime.search.generic.furnitures.FurnitureSearch

/**
 * Actions tool being able to proceed to search of furnitures
 */
interface FurnitureActions {

    /**
     * Every criterion but linkMode is nullable, so a RoomRule must be given even when all other
     * filters are left out.
     */
    fun searchFurniture(
        categoryIds: List<Long>?, names: List<String>?, linkTypes: Iterable<Long>?, collectionId: Long?,
        furnitureSearch: FurnitureSearch?, parametricInfo: ParametricInformation?, linkMode: RoomRule,
        sortOrder: SortingOrder?
    ): DbRow

    fun loadFurniture(): DbRow

    fun reloadFurniture(): DbRow

    fun dismissFurniture()


    fun setFurnitureLoading(loading: Boolean)

    fun clearFurniture(): DbRow
}
