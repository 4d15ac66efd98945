/*
 * Shows a section's categories in a chooser list and keeps their selection in step with the chosen
 * items. onCreate builds the CategoryAdapter and a multiple-selection callback over it.
 * configureRecycler attaches that adapter to the data recycler, and prepareItems turns the
 * categories map into list items for a CategoriesUpdateTask. Both methods and setParts dereference
 * adapter, so onCreate must run first. onDestroyView removes the controller listener that
 * configureRecycler added.
 */
package com.talrerel.osmose.android.activities.fragments.visualization.choosers.navigation.content.categories

import android.os.Bundle
import androidx.recyclerview.widget.RecyclerView
import app.adapter.BaseItemAdapter
import app.adapter.RecyclerBuilder
import app.adapter.SelectionActionModeCallback
import d.a.a.a.b.o2.listitem.SortableItem
import app.chooser.search.categories.CategoriesUpdateTask
import app.chooser.search.categories.NoOpAction
import app.controller.NavigationScreen
import app.controller.ShadeChooserScreen
import app.controller2.AppController
import app.dorraren.DorraRen.Category2
import app.dorraren.DorraRen.Section
import app.ui.dorraren.CategoryAdapter
import com.talrerel.osmose.android.activities.fragments.visualization.choosers.navigation.content.Chooser_Base
import com.talrerel.osmose.android.jcbordelet.R
import androidx.recyclerview.widget.GridLayoutManager
import com.talrerel.osmose.core.model.objects.runtime.DorraRenItem
import eu.davidea.viewholders.FlexibleViewHolder

abstract class ChooserCategories_Base(controllerInstanceKey: NavigationScreen.ScreenPlacement) :
    Chooser_Base(controllerInstanceKey) {

    override var adapter: CategoryAdapter? = null

    /**
     * Built in onCreate over the adapter; setParts returns early while it is still null.
     */
    private var selection: SelectionActionModeCallback<SortableItem<Category2, out FlexibleViewHolder>>? =
        null

    /**
     * Runs only while an activity is attached; it redraws the items already in the adapter instead
     * of replacing them.
     */
    override fun showLoader() {
        activity?.runOnUiThread {
            adapter?.notifyAllItemsChanged()
        }
    }

    override fun configureRecycler() {
        withView {
            adapter!!.addListener(chooserController!!)
            // The bottom menu UI gets one horizontal column, any other layout gets two vertical
            // columns; the layout manager starts with a span of 1 and setSpanCount then applies
            // this value.
            val columns = if (isBottomMenuUi) 1 else 2
            with(
                RecyclerBuilder().apply {
                    recyclerView = dataRecycler
                    adapter = this@ChooserCategories_Base.adapter!!
                    layoutManager = GridLayoutManager(
                        recyclerView!!.context, 1,
                        if (isBottomMenuUi) RecyclerView.HORIZONTAL else RecyclerView.VERTICAL,
                        false
                    )
                }
            ) {
                setSpanCount(columns)
                addSpacing(resources.getDimensionPixelOffset(R.dimen.furniture_part_recyclers_item_margins))
                setEmptyView(this@withView.emptyView)
                setDataListener(this@ChooserCategories_Base)
                addRecyclerBuilder(this)
            }
        }
    }

    /**
     * Flattens the subCategories of every Category2 in the map, in map order, so two sections with
     * 3 and 2 subcategories yield 5 items; NoOpAction is the first argument given to
     * withViewHolder.
     */
    public override fun prepareItems(
        sections: List<Section>,
        categories: Map<Section, Category2>
    ): () -> Unit = withViewHolder<() -> Unit>({ NoOpAction }) { _ ->
        val categoryItems = ArrayList<SortableItem<Category2, out FlexibleViewHolder>>()
        if (categories.isNotEmpty()) {
            for (sectionCategories in categories.values) {
                for (category in sectionCategories.subCategories) {
                    categoryItems.add(adapter!!.CategoryItem(category))
                }
            }
        }
        CategoriesUpdateTask(this@ChooserCategories_Base, categories, categoryItems)
    }

    /**
     * This empties the adapter's item list, asynchronously on the UI thread, rather than only
     * unselecting.
     */
    override fun clearSelection() {
        activity?.runOnUiThread {
            adapter?.setItemsAsync(emptyList())
        }
    }

    // Selects the categories of the current section that hold the given items.
    override fun setParts(items: List<DorraRenItem>) {
        runWhenViewPresent(fun(it: Chooser_Base.ChooserViewHolder) {
            // A missing controller, selection or adapter abandons the call without changing the
            // selection.
            val controller: ShadeChooserScreen = chooserController ?: return
            val selection = selection ?: return
            val adapter = adapter ?: return
            // The previous selection is closed first, so only the categories of these items end up
            // selected.
            selection.closeSelection()
            // Throws if the controller has no searchState; a null category for it ends the call.
            val section = navigationItem.findCategory(controller.searchState!!) ?: return
            AppController.getApiClient().dorraRen().categoriesOf(items, section).forEach {
                // Each category is wrapped in a new CategoryItem before being marked as selected.
                selection.selectItem(adapter.CategoryItem(it), true)
            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        adapter = CategoryAdapter(this, isBottomMenuUi)
        selection = SelectionActionModeCallback(adapter!!, SelectionActionModeCallback.SelectionMode.MULTIPLE_SELECTION)
    }

    override fun onDestroyView() {
        // Undoes the addListener from configureRecycler and throws if adapter or chooserController
        // is already null.
        adapter!!.removeListener(chooserController!!)
        super.onDestroyView()
    }

    companion object {
        const val DEFAULT_POSITION = 0
    }
}
