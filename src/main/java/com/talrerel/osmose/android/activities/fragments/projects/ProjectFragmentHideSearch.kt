/*
 * Returns a lambda, run on the holder, that hides the fragment's search.
 */
package com.talrerel.osmose.android.activities.fragments.projects

fun ProjectFragmentHideSearch(): ProjectFragment.ProjectViewHolder.() -> Unit = {
    fragment.setSearchVisible(false)
}
