/*
 * Returns a lazy initializer for the project details holder. Code 0 finds the main container and
 * code 1 the tags layout; any other code throws NullPointerException when run.
 */
package com.talrerel.osmose.android.activities.fragments.projects

import android.view.View
import com.talrerel.osmose.android.jcbordelet.R

fun ProjectDetailsLayoutLookup(
    type: Int,
    holder: ProjectDetailsFragment.ProjectDetailsHolder
): () -> View = {
    when (type) {
        0 -> holder.findView(R.id.fragment_project_details_main_container)
        1 -> holder.findView(R.id.fragment_project_details_tags_layout)
        else -> throw NullPointerException()
    }
}
