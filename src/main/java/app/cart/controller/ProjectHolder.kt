/*
 * Per-load state of the project list: a fresh holder starts with an empty collection, and isSearch
 * is fixed at creation.
 */
package app.cart.controller

import com.talrerel.osmose.core.model.objects.runtime.Project

/**
 * One load of the projects of [outer]: the projects collected so far, and whether the load is a
 * search (its result then replaces the search results rather than the project list).
 */
class ProjectHolder(val outer: ProjectController, val isSearch: Boolean) {
    val collected = ArrayList<Project>()
}
