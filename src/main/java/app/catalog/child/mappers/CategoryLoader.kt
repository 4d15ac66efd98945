/*
 * Invoking the loader subscribes to the children stream, which is fetched on the io scheduler and
 * delivered on the main thread, and returns the Disposable. Every child is cached before
 * ChildAccumulator gets it. An error releases the loading view's pending work and shows the report
 * through the controller if there is one. Completion hands the collected items to the adapter
 * before the recycler is set up.
 */
package app.catalog.child.mappers

import app.crash.report.CrashReport
import com.talrerel.osmose.android.activities.fragments.catalog.CatalogCategoryChildFragment
import com.talrerel.osmose.android.activities.fragments.catalog.CategoryChildLoader
import com.talrerel.osmose.core.model.objects.server.CategoryChild
import d.a.a.a.b.o2.listitem.SortableItem
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import java.util.concurrent.atomic.AtomicReference

/**
 * One load of a category's children: [ChildAccumulator] turns each child into an adapter item in
 * [items], and the list is shown once the stream completes, after which the saved scroll position
 * and selection are restored. Whether a loaded furniture shows its price is kept in the caller's
 * header flag.
 */
class CategoryLoader(
    private val loader: CategoryChildLoader,
    private val holder: CatalogCategoryChildFragment.FurnitureViewHolder,
    private val children: Flowable<*>,
    private val cache: ArrayList<CategoryChild>,
    headerFlag: AtomicReference<Boolean?>,
) : () -> Disposable {
    val host: CatalogCategoryChildFragment get() = loader.fragment
    val items = ArrayList<SortableItem<*, *>>()
    val state = State(headerFlag)

    class State(private val flag: AtomicReference<Boolean?>) {
        // Null in the shared flag reads as false; setting writes through, so the caller sees the
        // new value.
        var displayPrice: Boolean
            get() = flag.get() == true
            set(value) = flag.set(value)
    }

    override fun invoke(): Disposable = children
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .doOnNext { cache.add(it as CategoryChild) }
        .subscribe(ChildAccumulator(this), { error ->
            holder.loadingView.runPendingDelayed()
            host.controller?.showError(CrashReport.of(error).report)
        }, {
            host.mAdapter.setItemsAsync(items)
            host.setupRecycler()
        })
}
