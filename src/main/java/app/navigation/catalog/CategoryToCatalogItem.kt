/*
 * Maps each Category in an RxJava stream to a CatalogItem, built with the context and open mode
 * given at construction.
 */
package app.navigation.catalog

import android.content.Context
import com.talrerel.osmose.android.runtimeObjects.navigation.catalog.CatalogItem
import com.talrerel.osmose.core.model.objects.server.Category
import io.reactivex.rxjava3.functions.Function

/**
 * Converts a {@link Category} object into a {@link CatalogItem}.
 */
class CategoryToCatalogItem(
    val context: Context ,
    val itemConfig: CatalogItem.OpenMode
) : Function<Category, CatalogItem> {
    /**
     * The second argument to createForCategory is always null.
     */
    override fun apply( category: Category ): CatalogItem = CatalogItem.createForCategory( context, null, category, itemConfig )
}
