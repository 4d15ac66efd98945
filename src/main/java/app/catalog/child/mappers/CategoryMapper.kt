/*
 * Turns an emitted list of categories into a stream of their furniture from the shared data layer.
 * It passes no search term, includes rooms and uses the fragment's parametric information.
 */
package app.catalog.child.mappers

import com.talrerel.osmose.android.activities.fragments.catalog.CatalogCategoryChildFragment
import app.data.cached.DataLayerManager
import app.datalayer.cached.FurnitureDataSource.DisplayableRule
import app.datalayer.cached.FurnitureDataSource.RoomRule
import com.talrerel.osmose.core.model.objects.server.Category
import io.reactivex.rxjava3.functions.Function
import io.reactivex.rxjava3.core.Flowable
import com.talrerel.osmose.core.model.objects.server.CategoryChild

/**
 * Expects the List<Category> of the category tree. Any other input throws a ClassCastException.
 */
class CategoryMapper(
    private val fragment: CatalogCategoryChildFragment,
    private val filter: DisplayableRule,
) : Function<Any, Flowable<out CategoryChild>> {
    override fun apply(t: Any): Flowable<out CategoryChild> {
        val categories = t as List<Category>
        // Both non-null assertions throw NullPointerException if the data layer instance or the
        // fragment's catalog controller is unset when apply runs.
        val furnitures = DataLayerManager.instance!!.furnitures
        val parametricInformation = fragment.catalogController!!.parametricInformation()
        // Unlike SearchCategoryMapper, this passes no search and uses INCLUDE_ROOMS, so rooms
        // appear among the results.
        val result = furnitures.furnituresOfCategories(
            categories = categories,
            search = null,
            parametricInfo = parametricInformation,
            filter = filter,
            room = RoomRule.INCLUDE_ROOMS,
        )
        return result
    }
}
