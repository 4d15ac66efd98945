/*
 * Turns an emitted list of categories into a stream of their furniture that matches a fixed
 * furniture search. It uses the fragment's parametric information and a display rule, and leaves
 * rooms out.
 */
package app.catalog.child.mappers

import com.talrerel.osmose.android.activities.fragments.catalog.CatalogCategoryChildFragment
import app.data.cached.DataLayerManager
import app.datalayer.cached.FurnitureDataSource.DisplayableRule
import app.datalayer.cached.FurnitureDataSource.RoomRule
import com.talrerel.osmose.core.model.objects.runtime.search.generic.furnitures.FurnitureSearch
import com.talrerel.osmose.core.model.objects.server.Category
import io.reactivex.rxjava3.functions.Function
import io.reactivex.rxjava3.core.Flowable
import com.talrerel.osmose.core.model.objects.server.CategoryChild

internal class SearchCategoryMapper(
    private val fragment: CatalogCategoryChildFragment,
    private val search: FurnitureSearch,
    private val filter: DisplayableRule,
) : Function<Any, Flowable<out CategoryChild>> {
    override fun apply(t: Any): Flowable<out CategoryChild> {
        // The input must be the List<Category> of the category tree.
        val categories = t as List<Category>
        // Throws NullPointerException if the data layer instance or the fragment's catalog
        // controller is unset.
        val furnitures = DataLayerManager.instance!!.furnitures
        val parametricInformation = fragment.catalogController!!.parametricInformation()
        // Unlike CategoryMapper, this passes the search and uses EXCLUDE_ROOMS, so rooms never
        // appear in these results.
        val result = furnitures.furnituresOfCategories(
            categories = categories,
            search = search,
            parametricInfo = parametricInformation,
            filter = filter,
            room = RoomRule.EXCLUDE_ROOMS,
        )
        return result
    }
}
