/*
 * Returns a lazy initializer that finds one of three project details containers by code: 0 gives
 * the buttons, 1 the inputs and 2 the tags. Any other code throws NullPointerException only when
 * the initializer runs.
 */
package com.talrerel.osmose.android.activities.fragments.projects

import android.view.ViewGroup
import com.talrerel.osmose.android.jcbordelet.R

fun ProjectDetailsContainerLookup(
    type: Int,
    holder: ProjectDetailsFragment.ProjectDetailsHolder
): () -> ViewGroup = {
    when (type) {
        0 -> holder.findView(R.id.fragment_project_details_buttons_container) as ViewGroup
        1 -> holder.findView(R.id.fragment_project_details_input_container) as ViewGroup
        2 -> holder.findView(R.id.fragment_project_details_tags_container) as ViewGroup
        else -> throw NullPointerException()
    }
}
