/*
 * Opens a catalog category from an external entry point. It loads the category by id on the IO
 * scheduler and turns it into a `CatalogItem` in EXTERNAL open mode. It then starts
 * `CatalogActivity` on the main thread. Any error in the chain goes to the opening manager's
 * `showError`. The returned `Disposable` lets the caller cancel the pending load.
 */
package app.catalog.actions

import app.navigation.catalog.CategoryIdLoader
import app.navigation.catalog.CategoryToCatalogItem
import com.talrerel.osmose.android.activities.CatalogActivity
import com.talrerel.osmose.android.runtimeObjects.navigation.catalog.CatalogItem
import com.talrerel.osmose.android.util.AppOpeningManager
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers

class CategoryLoader(val appOpeningManager: AppOpeningManager, private val categoryId: Long) :
    Function0<Disposable> {
    override fun invoke(): Disposable {
        // The activity is captured when `invoke` is called. If it is null, `!!` throws before
        // anything is subscribed.
        val context = appOpeningManager.activity!!
        val mode = CatalogItem.OpenMode.EXTERNAL
        return Single.just(categoryId)
            .map(CategoryIdLoader(categoryId))
            .map(CategoryToCatalogItem(context, mode))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ catalogItem ->
                CatalogActivity.startCatalog(context, catalogItem)
            }, { appOpeningManager.showError(it) })
    }
}
