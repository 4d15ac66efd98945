package app.catalog.child.mappers

import com.talrerel.osmose.android.activities.fragments.catalog.CatalogCategoryGridFragment
import com.talrerel.osmose.android.adapters.CategoryAdapter
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import com.talrerel.osmose.core.model.objects.server.Category
import d.a.a.a.b.o2.listitem.SortableItem
import eu.davidea.viewholders.FlexibleViewHolder
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.disposables.Disposable

/**
 * Lambda implementation that: begins the asynchrounous flow for collecting the categories.
 *
 * @property owner is the loader that holds the grid fragment.
 * @property gridFragment is the grid being displayed.
 * @property categories is the stream of categories.
 * @property items collects the items to display.
 * @property photoIds collects the categories that have photos.
 */
class CategorySubscription(
    val owner: CatalogCategoryGridFragment,
    val gridFragment: CatalogCategoryGridFragment.CategoryViewHolder,
    val categories: Flowable<out Category>,
    val items: MutableList<SortableItem<Category, out FlexibleViewHolder>>,
    val photoIds: HashSet<Category>
) : () -> Disposable {

    /**
     * Results are handled on the Android main thread because the callbacks touch the adapter and
     * views. All three callbacks share this object's items and photoIds.
     */
    override fun invoke(): Disposable {
        return categories
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                CategoryItemsCollector(this),
                CategoryErrorLogger(this),
                CategoryListUpdater(this)
            )
    }
}
