/*
 * Builds a click action for the project list holder by code. Code 0 exits search mode through
 * ExitSearchAction. Code 1 resets the current project search and refills the search fields from
 * it. Other codes throw NullPointerException when invoked.
 */
package com.talrerel.osmose.android.activities.fragments.projects

import app.projects.details.tags.ExitSearchAction
import com.talrerel.osmose.core.model.objects.runtime.search.generic.projects.ProjectSearch

fun ProjectFragmentAction(type: Int, holder: ProjectFragment.ProjectViewHolder): () -> Unit = {
    when (type) {
        0 -> {
            val fragment = holder.fragment
            fragment.withView(ExitSearchAction(fragment))
        }
        1 -> {
            val search = holder.fragment.projectsScreen!!.searchFactory.getSearch() as ProjectSearch?
            search!!.reset()
            holder.search.fillFieldValues()
        }
        else -> throw NullPointerException()
    }
}
