/*
 * Fragment that shows the recap of the controller's current configuration in a vertical list. On
 * attach it looks up the ProjectDetailsScreen tab and registers as its recap listener. On create
 * it builds a RecapSection from the configuration's furniture and that furniture's category, and
 * on start it fills the section through ToolRecapRefresher. Each step that needs the configuration
 * goes through configurationLoader, and clear hands the configuration to
 * ToolRecapConfigurationRemover.
 */
package com.talrerel.osmose.android.activities.fragments.visualization

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.adapter.RecyclerBuilder
import app.cart.adapter.RecapSection
import app.controller.ProjectDetailsScreen
import app.controller.RecapListener
import app.data.cached.DataLayerManager
import app.datalayer.cached.CategoryData
import app.listener.SenderFormProvider
import app.showcase.BaseContent
import com.talrerel.osmose.android.activities.CatalogActivity
import com.talrerel.osmose.android.activities.fragments.BaseFragment
import com.talrerel.osmose.android.jcbordelet.R
import androidx.recyclerview.widget.LinearLayoutManager
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.SenderFormResult

/**
 * Item de la liste des toolRecaps
 */
class ToolRecapItem : BaseFragment<ToolRecapItem.ToolRecapItemHolder>(), SenderFormProvider, RecapListener {
    // region Fields
    private var recapController: ProjectDetailsScreen? = null
    /**
     * Stays null when onCreate found no configuration with furniture; every later use checks for
     * this, and onCreateView then returns the bare layout.
     */
    private var adapter: RecapSection? = null
    // endregion

    override val formResult: SenderFormResult?
        get() {
            val controller = recapController
            return controller?.senderFormResult
        }

    override fun setLoading(isLoading: Boolean) {}
    override fun createViewHolder(root: View): ToolRecapItemHolder {
        return ToolRecapItemHolder(root)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Must run before onCreate, which reads the configuration through this controller. The
        // explicit throw only covers getTab returning null; a non-null tab of another type fails
        // in the cast itself.
        recapController =
            controller!!.getTab(targetedController!!) as ProjectDetailsScreen?
        if (recapController == null) {
            throw ClassCastException(
                (activity?.localClassName ?: "No activity") + " must implement RecapController"
            )
        }
        recapController?.setRecapListener(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        configurationLoader { configuration: Configuration ->
            adapter = RecapSection(
                this,
                this,
                configuration.furniture(),
                (DataLayerManager.instance!!
                    .getDataLayer(DataLayerManager.DataLayerType.CATEGORIES) as CategoryData).getCategoryByKey(
                    configuration.furniture()
                    .id()
                )
            )
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.basic_recycler, container, false)
        setupViewHolder(view, savedInstanceState)
        val recyclerView = view.findViewById<RecyclerView>(R.id.recycler)
        recyclerView.setHasFixedSize(true)
        val builder = RecyclerBuilder()
        // Without an adapter the recycler gets no layout manager and no builder is registered.
        if (adapter == null) {
            return view
        }
        val manager = LinearLayoutManager(
            recyclerView.context,
            RecyclerView.VERTICAL,
            false
        )
        builder.recyclerView = recyclerView
        builder.adapter = adapter
        builder.layoutManager = manager
        recyclerView.layoutManager = builder.layoutManager
        addRecyclerBuilder(builder)
        return view
    }

    override fun onDetach() {
        if (recapController != null) {
            // Unregister before dropping the reference so the controller stops calling back into a
            // detached fragment.
            recapController!!.removeRecapListener(this)
        }
        recapController = null
        super.onDetach()
    }

    override fun onStart() {
        super.onStart()
        if (adapter != null && recapController != null) {
            // Refreshes the recap contents on each start, but only once both the adapter and the
            // controller exist.
            configurationLoader(ToolRecapRefresher(adapter!!, recapController!!))
        }
    }

    override fun onRecapRefresh() {}
    override fun onRecapSent() {
        if (adapter != null) {
            // Redraws just the furniture row when its position is known, otherwise every row.
            if (adapter!!.furniturePosition != null) {
                adapter!!.notifySingleChanged(adapter!!.furniturePosition!!)
            } else {
                adapter!!.notifyAllItemsChanged()
            }
        }
    }

    override fun clear() {
        if (recapController != null && adapter != null) {
            // Removes the current configuration from the data layer options and hides the recap,
            // subject to the same furniture check as the other loader calls.
            configurationLoader(ToolRecapConfigurationRemover(adapter!!, recapController!!))
        }
    }

    override fun onConfigurationSaved(configuration: Configuration?) {
        val activity = activity
        // Opens the datasheet for the saved configuration's furniture only while the fragment is
        // attached to an activity.
        if (activity != null) {
            CatalogActivity.startDatasheet(
                activity,
                configuration!!.furniture(),
                null
            )
        }
    }

    override fun onRecapClosed() {}

    /**
     * Passe la configuration courante au callback si elle a un meuble
     */
    private val configurationLoader: ((Configuration) -> Unit) -> Unit = configurationLoader@{ callback: (Configuration) -> Unit ->
        val configuration = if (recapController != null) recapController!!.configuration else null
        // A missing controller, a null configuration or one without furniture all end here
        // silently, so the callback may never run.
        if (configuration == null || !configuration.hasFurniture()) {
            return@configurationLoader
        }
        callback(configuration)
    }

    /**
     * Holder d'item
     * @param root vue racine de l'item
     */
    class ToolRecapItemHolder(root: View) : BaseContent(root) {
        override fun onCreate2(bundle: Bundle?) {}
    }
}
