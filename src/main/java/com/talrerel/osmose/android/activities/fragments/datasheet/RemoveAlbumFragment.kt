/*
 * A function object that removes the fragment tagged "FurnitureAlbumFragmentTag" with fade-in and
 * fade-out animations. When no fragment has that tag, nothing is committed.
 */
package com.talrerel.osmose.android.activities.fragments.datasheet

import androidx.fragment.app.FragmentManager
import app.description.DatasheetViewHolder

object RemoveAlbumFragment : (DatasheetViewHolder, FragmentManager) -> Unit {
    override fun invoke(h: DatasheetViewHolder, fragmentManager: FragmentManager) {
        fragmentManager.findFragmentByTag("FurnitureAlbumFragmentTag")?.let { fragment ->
            fragmentManager.beginTransaction()
                .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                .remove(fragment)
                .commit()
        }
    }
}
