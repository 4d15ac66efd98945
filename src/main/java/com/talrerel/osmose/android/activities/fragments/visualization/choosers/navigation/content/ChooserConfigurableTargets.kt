/*
 * A chooser fragment that lists configurable targets in one horizontally scrolling row, and sends
 * a tapped target to the config point controller. The adapter is created in onCreate with this
 * fragment as its listener, then wired into the recycler by configureRecycler when the base class
 * builds the view. The first visible position is stored in navigationItem.sectionIndex when the
 * view is destroyed, and onDataChanged scrolls back to it. Auto-selecting is switched off, so the
 * base ContentLoader never fills this list.
 */
package com.talrerel.osmose.android.activities.fragments.visualization.choosers.navigation.content

import android.os.Bundle
import androidx.recyclerview.widget.RecyclerView
import app.adapter.FirstVisiblePositionAction
import app.adapter.RecyclerBuilder
import app.adapter.ScrollToPositionAction
import app.chooser.search.content.ConfiguratorSupplier
import app.common.error.AppException
import app.configurator3.getFlavorString
import app.controller2.AppController
import app.listener.ConfigurableTargetListener
import app.ui.dorraren.ConfigurableTargetAdapter
import com.talrerel.osmose.android.activities.fragments.visualization.choosers.navigation.ChooserNavigationTargets
import com.talrerel.osmose.android.jcbordelet.R
import androidx.recyclerview.widget.LinearLayoutManager
import com.talrerel.osmose.core.model.objects.runtime.configuration.ConfigurableTarget
import app.dorraren.DorraRen

/** Displays configurable targets. */
class ChooserConfigurableTargets :
    Chooser_Base(ChooserNavigationTargets.section),
    ConfigurableTargetListener {

    companion object {
        const val initialPosition = 0
    }

    /**
     * Created once in onCreate and kept across view recreation, so the same adapter is attached to
     * each new recycler.
     */
    override var adapter: ConfigurableTargetAdapter? = null

    /**
     * Read lazily on first use, which comes after the fragment is attached. The base class shows
     * it in the empty view.
     */
    private val titleLabel: String by lazy { getFlavorString(R.string.no_shade) }

    override val titleText: String
        get() = titleLabel

    /**
     * Called from the base onCreateView, which runs after onCreate, so adapter is already set when
     * it is unwrapped here.
     */
    override fun configureRecycler() {
        withView(fun(it: Chooser_Base.ChooserViewHolder) {
            val recycler = it.dataRecycler
            val targetAdapter = adapter!!
            val builder = RecyclerBuilder()
            builder.recyclerView = recycler
            builder.adapter = targetAdapter
            builder.layoutManager =
                LinearLayoutManager(
                    recycler.context,
                    RecyclerView.HORIZONTAL,
                    false,
                )
            // The builder's layout manager is also set directly on the recycler, so the recycler
            // scrolls horizontally before the builder is added.
            builder.recyclerView!!.layoutManager = builder.layoutManager
            builder.addSpacing(
                it.resources.getDimensionPixelOffset(R.dimen.furniture_part_recyclers_item_margins)
            )
            builder.setEmptyView(it.emptyView)
            // With this fragment as data listener, adapter changes reach onDataChanged below,
            // which restores the scroll position.
            builder.setDataListener(this@ChooserConfigurableTargets)
            addRecyclerBuilder(builder)
        })
    }

    /**
     * False makes ContentLoader return without doing anything, so its call to prepareItems is
     * never reached for this chooser.
     */
    override val isAutoSelecting: Boolean
        get() = false

    override fun prepareItems(
        sections: List<DorraRen.Section>,
        categories: Map<DorraRen.Section, DorraRen.Category2>,
    ): () -> Unit {
        throw AppException("Prepare item is not implemented here and should not be called.")
    }

    override fun onTargetClicked(configurableTarget: ConfigurableTarget<*>?, position: Int) {
        AppController.apiClient().configPointController().setTarget(configurableTarget!!)
    }

    /**
     * Base handling runs first. Then, if a position was saved, e.g. sectionIndex 3, the recycler
     * scrolls to position 3. A null index leaves the scroll as it is.
     */
    override fun onDataChanged() {
        super.onDataChanged()
        adapter?.let { targetAdapter ->
            navigationItem.sectionIndex?.toInt()?.let { index ->
                withView(ScrollToPositionAction(index, this, targetAdapter) { (it as Chooser_Base.ChooserViewHolder).dataRecycler })
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (null == adapter) {
            adapter = ConfigurableTargetAdapter(this).also { it.listeners += this }
        }
    }

    /**
     * Runs before super so the view holder is still available; the first visible position is
     * written into navigationItem.sectionIndex for onDataChanged to read later.
     */
    override fun onDestroyView() {
        withView(
            FirstVisiblePositionAction({ (it as Chooser_Base.ChooserViewHolder).dataRecycler }, { navigationItem.sectionIndex = it })
        )
        super.onDestroyView()
    }

    override fun onStart() {
        super.onStart()
        // Registered on every start under a fixed key, so a restart replaces the earlier supplier
        // rather than adding a second one.
        viewHelper.replaceWith("ChooserConfigurableTargetDataKey", ConfiguratorSupplier(this))
    }
}
