/*
 * Loads a category by its reference, for use as an RxJava mapping function, by reading the first
 * matching row from the category database.
 */
package app.navigation.catalog

import app.configurator3.queryCategories
import app.data.cached.DataLayerManager
import app.datalayer.cached.CategoryData
import com.talrerel.osmose.core.model.objects.server.Category
import io.reactivex.rxjava3.functions.Function

class CategoryReferenceLoader( val categoryReference: String ) : Function<String, Category> {
    /**
     * The argument is ignored and the query uses the constructor's reference. The use block closes
     * the cursor whether a row is read or an exception is thrown.
     */
    override fun apply( reference: String ): Category {
        val data = DataLayerManager.instance!!.getDataLayer( DataLayerManager.DataLayerType.CATEGORIES ) as CategoryData
        return data.getCategoryDatabase().queryCategories( reference = categoryReference ).use { cursor ->
            if ( cursor.moveToNext() ) {
                data.readCategory( cursor, Category.CategoryTempData(), null, true )!!
            } else {
                // No row matches the reference: the stream fails as it would on a null result.
                throw NullPointerException( "No category for reference $categoryReference" )
            }
        }
    }
}
