package app.catalog.child.mappers

import com.talrerel.osmose.android.activities.fragments.catalog.CatalogCategoryGridFragment
import com.talrerel.osmose.android.adapters.CategoryAdapter
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import java.util.UUID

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
    val owner: CategoryGridLoader,
    val gridFragment: CatalogCategoryGridFragment.CategoryViewHolder,
    val categories: s1.b.a.b.i<*>,
    val items: MutableList<CategoryAdapter.Item>,
    val photoIds: HashSet<UUID>
) : () -> Any {

    /**
     * Results are handled on the Android main thread because the callbacks touch the adapter and
     * views. All three callbacks share this object's items and photoIds.
     */
    override fun invoke(): Any {
        return categories
            .p(AndroidSchedulers.mainThread())
            .t(
                CategoryItemsCollector(this),
                CategoryErrorLogger(this),
                CategoryListUpdater(this)
            )
    }
}
