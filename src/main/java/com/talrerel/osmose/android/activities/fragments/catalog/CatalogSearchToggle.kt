/*
 * Always calls updateVisibility(false, ANIMATE) on the bottom bar's search fields, whatever their
 * current state.
 */
package com.talrerel.osmose.android.activities.fragments.catalog

import app.catalog.actions.AnimationMode

object CatalogSearchToggle : (CatalogFragment.BottomBar) -> Unit {
    override fun invoke(holder: CatalogFragment.BottomBar) {
        holder.searchFields.updateVisibility(false, AnimationMode.ANIMATE)
    }
}
