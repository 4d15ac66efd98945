/*
 * Next-item consumer of a CategorySubscription: each category becomes an adapter CategoryItem, and
 * each one with a photo is also recorded in the subscription's photoIds and in the grid fragment's
 * static collection.
 */
package app.catalog.child.mappers

import com.talrerel.osmose.android.activities.fragments.catalog.CatalogCategoryGridFragment
import com.talrerel.osmose.core.model.objects.server.Category
import io.reactivex.rxjava3.functions.Consumer

/**
 * Adds each loaded category to [owner]'s items as a grid cell, and records the categories that
 * have a photo.
 */
class CategoryItemsCollector(val owner: CategorySubscription) : Consumer<Category> {
    override fun accept(category: Category) {
        // The grid owner's adapter must exist before categories arrive.
        val adapter = owner.owner.categoryAdapter!!
        owner.items.add(adapter.CategoryItem(category, null))
        if (category.photo() != null) {
            owner.photoIds.add(category)
            CatalogCategoryGridFragment.categoriesWithPhotos!!.add(category)
        }
    }
}
