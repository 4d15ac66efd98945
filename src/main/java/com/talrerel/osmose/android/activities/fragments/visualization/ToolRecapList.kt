/*
 * Fragment that lists the configurations of a ProjectDetailsScreen tab, each with a visibility
 * flag, in a vertical list. On attach it resolves the controller and calls init on it. On create
 * it builds the ConfigurationAdapter and registers itself as a listener. On start, setFilters
 * rebuilds the items from the controller's configurationVisibilities map, and selecting or
 * toggling a row is passed straight to the controller.
 */
package com.talrerel.osmose.android.activities.fragments.visualization

import app.drawer.RefreshHelper
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.adapter.ItemsUpdateRunnable
import app.adapter.RecyclerBuilder
import app.cart.adapter.ConfigurationAdapter
import app.common.ScalePolicy
import app.controller.NavigationScreen
import app.controller.ProjectDetailsScreen
import app.controller2.AppImplementation.MenuSection
import app.drawer.BaseActivity
import app.listener.ConfigurationSelectListener
import app.listener.ConfigurationToggleListener
import app.showcase.BaseContent
import com.google.common.collect.Lists
import com.talrerel.osmose.android.activities.fragments.BaseFragment
import com.talrerel.osmose.android.jcbordelet.R
import androidx.recyclerview.widget.LinearLayoutManager
import com.talrerel.osmose.core.model.objects.runtime.Configuration

/**
 * Liste des tools de recape
 */
class ToolRecapList : BaseFragment<ToolRecapList.ToolRecapListHolder>(), ConfigurationSelectListener, ConfigurationToggleListener {
    private var recapController: ProjectDetailsScreen? = null
    private var adapter: ConfigurationAdapter? = null
    override fun onConfigurationToggled(config: Configuration?, checked: Boolean) {
        // Toggle and select callbacks need an attached fragment, because recapController is nulled
        // in onDetach and dereferenced with !! here.
        recapController!!.setConfigurationSelected(config!!, checked)
    }

    override fun createViewHolder(root: View): ToolRecapListHolder {
        return ToolRecapListHolder(root)
    }

    override fun setFilters(vararg refreshables: MenuSection) {
        // onStart calls this with no sections, so whether it rebuilds depends on what
        // RefreshHelper.shouldRefresh returns in that case.
        if (RefreshHelper.shouldRefresh(null, false, *refreshables)) {
            val items: MutableList<ConfigurationAdapter.ConfigurationItem> = Lists.newArrayListWithCapacity<ConfigurationAdapter.ConfigurationItem>(
                recapController!!.configurationVisibilities.size
            )
            // One item per map entry, keyed by configuration with its visibility: a map of three
            // entries gives a list sized for and filled with three items.
            for ((key, visible) in recapController!!.configurationVisibilities) {
                items.add(ConfigurationAdapter.ConfigurationItem(adapter!!, key, visible))
            }
            // The new items are posted to the adapter's handler, so the list changes when that
            // handler runs the update, not during this call.
            adapter!!.handler.post(
                ItemsUpdateRunnable(
                    adapter!!,
                    items
                )
            )
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        recapController = controller!!.getTab(targetedController!!) as ProjectDetailsScreen
        if (recapController == null) {
            throw ClassCastException(requireActivity().localClassName + " must implement RecapController")
        }
        // init runs on each attach, ahead of onStart and the setFilters call that reads
        // configurationVisibilities.
        recapController!!.init()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The third argument is false only when the targeted placement is RECAP_PROJECT.
        adapter = ConfigurationAdapter(
            this,
            ScalePolicy.CENTER_CROP,
            targetedController!! != NavigationScreen.ScreenPlacement.RECAP_PROJECT
        )
        // The fragment registers in both adapter listener lists so row events can reach the
        // callbacks in this class.
        adapter!!.photoListeners.add(this)
        adapter!!.configurationListeners.add(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.basic_recycler, container, false)
        setupViewHolder(view, savedInstanceState)
        val recyclerView = view.findViewById<RecyclerView>(R.id.recycler)
        recyclerView.setHasFixedSize(true)
        val currentAdapter = adapter!!
        val manager = LinearLayoutManager(recyclerView.context, RecyclerView.VERTICAL, false)
        // stackFromEnd lays rows out from the bottom, so a short list sits at the bottom of the
        // recycler and the view starts at the last item.
        manager.stackFromEnd = true
        val builder = RecyclerBuilder()
        builder.recyclerView = recyclerView
        builder.adapter = currentAdapter
        builder.layoutManager = manager
        recyclerView.layoutManager = builder.layoutManager
        addRecyclerBuilder(builder)
        return view
    }

    override fun onDetach() {
        recapController = null
        super.onDetach()
    }

    override fun onStart() {
        super.onStart()
        setFilters()
    }

    override fun onConfigurationSelected(config: Configuration?, position: Int) {
        recapController!!.selectConfiguration(config!!)
    }

    /**
     * Holder d'item de liste
     */
    class ToolRecapListHolder(root: View) : BaseContent(root) {
        override fun onCreate2(bundle: Bundle?) {}
    }
}
