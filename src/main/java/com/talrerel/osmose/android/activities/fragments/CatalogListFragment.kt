/*
 * Shows the catalogs as a vertical, spaced recycler list and forwards a click on a catalog to the
 * catalog view found among the controller's tabs. The catalog view is looked up in onAttach
 * through targetedController and dropped in onDetach, and the adapter is created in onCreate.
 * Loading happens in setFilters: when a refresh is due and the adapter is still empty, the content
 * is swapped through viewHelper and a Flowable emits catalogs off the main thread. They are
 * collected into a list that is handed to the completion handler.
 */
package com.talrerel.osmose.android.activities.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.cart.adapter.CatalogAdapter
import app.catalog.view.CatalogView
import app.listener.CatalogClickListener
import d.a.a.a.b.o2.listitem.SortableItem
import app.ralralix.actions.CatalogsLoadedConsumer
import app.ralralix.actions.ErrorMessageConsumer
import app.ralralix.actions.ItemsReadyRunnable
import app.drawer.RefreshHelper
import app.showcase.BaseContent
import app.adapter.RecyclerBuilder
import app.data.cached.DataLayerManager
import app.datalayer.cached.CatalogListSource
import app.controller2.AppImplementation.MenuSection
import com.talrerel.osmose.android.jcbordelet.R
import androidx.recyclerview.widget.LinearLayoutManager
import com.talrerel.osmose.core.model.objects.server.Catalog
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.BackpressureStrategy
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.schedulers.Schedulers

class CatalogListFragment : BaseFragment<CatalogListFragment.CatalogViewHolder>(), CatalogClickListener {

    /**
     * Set in onAttach and cleared in onDetach; both clicks and loading assert it non-null.
     */
    var catalogController: CatalogView? = null
    internal lateinit var adapter: CatalogAdapter

    override fun onAttach(context: Context) {
        super.onAttach(context)
        catalogController = controller!!.getTab(targetedController!!) as CatalogView
        if (catalogController == null) {
            throw ClassCastException("${requireActivity().localClassName} must implement CatalogController")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        adapter = CatalogAdapter(this)
        adapter.listeners.add(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ) = inflateView(inflater, container, savedInstanceState, R.layout.basic_recycler).also {
        withView {
            this.recycler.setHasFixedSize(true)
            val recycler = this.recycler
            RecyclerBuilder().apply {
                recyclerView = recycler
                adapter = this@CatalogListFragment.adapter
                layoutManager = LinearLayoutManager(
                    recycler.context,
                    RecyclerView.VERTICAL,
                    false,
                )
                recyclerView!!.layoutManager = layoutManager
                // Item spacing comes from a dimension resource, converted to whole pixels.
                addSpacing(resources.getDimensionPixelOffset(R.dimen.catalog_recyclers_itemsmargin))
            }.also { addRecyclerBuilder(it) }
        }
    }

    override fun onCatalogClicked(catalog: Catalog, position: Int) {
        catalogController!!.showCatalog(catalog)
    }

    override fun onDetach() {
        catalogController = null
        super.onDetach()
    }

    /**
     * Key for viewHelper.replaceWith; its single value marks the catalog content.
     */
    enum class CatalogType {
        CATALOG
    }

    override fun setFilters(vararg refreshables: MenuSection) {
        // A null section is passed, so the decision rests on how the helper treats null together
        // with the given sections.
        if (RefreshHelper.shouldRefresh(null as MenuSection?, false, *refreshables)) {
            // Catalogs already in the adapter are kept: with five items, nothing reloads.
            if (adapter.itemCount > 0) {
                return
            }
            // Shared by the item consumer and the completion runnable, so the whole collected list
            // is available when loading ends.
            val loadedCatalogs = ArrayList<SortableItem<*, *>>()
            viewHelper.replaceWith(CatalogType.CATALOG) {
                val catalogs = DataLayerManager.instance!!.catalogs
                val catalogListSource = CatalogListSource(
                    catalogs,
                    catalogController!!.isLoading,
                )
                // The source runs on the computation scheduler and results are delivered on the
                // main thread. BUFFER queues emissions without dropping any when the consumer
                // falls behind.
                Flowable.create<Catalog>(catalogListSource, BackpressureStrategy.BUFFER)
                    .subscribeOn(Schedulers.computation())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                        CatalogsLoadedConsumer(this, loadedCatalogs),
                        ErrorMessageConsumer(this),
                        ItemsReadyRunnable(this, loadedCatalogs),
                    )
            }
        }
    }

    override fun createViewHolder(root: View): CatalogViewHolder = CatalogViewHolder(root)

    class CatalogViewHolder(root: View) : BaseContent(root) {
        val recycler: RecyclerView by lazy { findView(R.id.recycler) as RecyclerView }
    }
}
