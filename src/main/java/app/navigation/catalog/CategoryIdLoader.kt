package app.navigation.catalog

import app.data.cached.DataLayerManager
import app.datalayer.cached.CategoryData
import com.talrerel.osmose.core.model.objects.server.Category
import io.reactivex.rxjava3.functions.Function

class CategoryIdLoader( val categoryId: Long ) : Function<Long, Category> {
    /**
     * The argument is ignored. The lookup always uses the ID given to the constructor, and it
     * fails when no category matches.
     */
    override fun apply( v: Long ): Category =
        ( DataLayerManager.instance!!.getDataLayer( DataLayerManager.DataLayerType.CATEGORIES ) as CategoryData ).getCategoryById( categoryId )!!
}
