/*
 * Fills a DatasheetViewHolder from the DatasheetFragment's state and animates it in. It does
 * nothing unless the presenter, catalog, item, configuration pair, adapter and configuration are
 * all present. It stores the configuration on the pair, refreshes the catalog, tracks a datasheet
 * analytics action and schedules navigation help. It then builds the description rows, shows the
 * main photo only for a modified state, and plays the entry animations only if the list is not yet
 * visible.
 */
package com.talrerel.osmose.android.activities.fragments.datasheet

import android.view.View
import android.view.animation.OvershootInterpolator
import com.bumptech.glide.Glide
import app.cart.adapter.FurnitureDescAdapter
import com.talrerel.osmose.android.jcbordelet.R
import app.catalog.actions.AnimationBuilder
import app.catalog.actions.AnimationMode
import app.catalog.actions.AnimationType
import app.adapter.ItemsUpdateRunnable
import app.description.DatasheetViewHolder
import analytics.furniture.Analytics
import analytics.furniture.AnalyticsSink

class ShowDatasheetAction(val fragment: DatasheetFragment) : (DatasheetViewHolder) -> Unit {
    override fun invoke(h: DatasheetViewHolder) {
        val presenter = fragment.configurationPresenter ?: return
        val catalog = fragment.catalogController ?: return
        val item = fragment.catalogItem ?: return
        val pair = item.configurationPair ?: return
        val adapter = fragment.adapter ?: return
        val configuration = presenter.state.configuration ?: return
        pair.configuration = configuration
        catalog.refreshCurrent()
        Analytics.factory.trackAction(AnalyticsSink.ActionDetail.DATASHEET, configuration.furniture())
        fragment.scheduleNavigationHelp()

        // One row per selection. When there is at least one row, a false-flagged spacer with the
        // top margin and a true-flagged spacer with the bottom margin are appended.
        val list = mutableListOf<FurnitureDescAdapter.DescriptionItem>()
        presenter.state.selections.forEach {
            list.add(
                adapter.DescriptionItem(it
                    )
            )
        }
        if (!list.isEmpty()) {
            // In a modified state the top margin is the fixed description margin. Otherwise it is
            // the action bar margin plus the spacer dimension.
            val top = when {
                presenter.state.modified -> h.resources.getDimensionPixelOffset(R.dimen.furniture_description_top_margin)
                else -> fragment.controller!!.getActionBarMargin() + h.resources.getDimensionPixelOffset(R.dimen.furniture_description_items_spacer)
            }
            list.add(adapter.DescriptionItem(false, top))
            val bottom = h.resources.getDimensionPixelOffset(R.dimen.furniture_description_bottom_margin)
            list.add(adapter.DescriptionItem(true, bottom))
        }
        // The update is posted to the adapter's handler, so the rows change later, not within this
        // call. With no selections, an empty list is posted.
        adapter.handler.post(ItemsUpdateRunnable(adapter, list))
        if (presenter.state.modified) {
            h.photoView.visibility = View.VISIBLE
            val view = h.photoView
            // The 0.1f thumbnail makes Glide show a tenth-size image while the full photo loads.
            val request = Glide.with(fragment).load(configuration.furniture().mainPhoto())
                .apply(DatasheetFragment.defaultGlideOptions)
                .thumbnail(0.1f)
            view.set(request)
        } else {
            h.photoView.visibility = View.GONE
        }
        h.search.visibility = View.GONE
        // The animations run only when the list is not yet visible.
        if (h.recyclerView.visibility != View.VISIBLE) {
            var downDelay = 200
            var inDelay = 400

            // Animations start later when the catalog shows its root
            val navigation = catalog.searchState.itemsState
            // Example: at the catalog root, or with no navigation state, the delays are 300 and
            // 500 ms; otherwise they are 200 and 400 ms.
            if (navigation == null || navigation.isAtRoot) {
                downDelay = 300
                inDelay = 500
            }

            // Instant runs first set the list and photo to their start positions, so the delayed
            // animations that follow begin from there.
            AnimationBuilder(
                h.recyclerView, AnimationType.TO_THE_BOTTOM
            ).setAnimType(AnimationMode.INSTANT).start()
            AnimationBuilder(h.photoView, AnimationType.ALPHA_OUT).setAnimType(
                AnimationMode.INSTANT
            ).start()
            AnimationBuilder(
                h.recyclerView,
                AnimationType.FROM_SIDE_VERTICAL
            ).setDelay(downDelay.toLong()).setInterpolator(OvershootInterpolator(0.5f))
                .setDuration(450).start()
            AnimationBuilder(
                h.photoView, AnimationType.ALPHA_IN
            ).setDelay(inDelay.toLong()).setDuration(450).start()
        }
    }
}
