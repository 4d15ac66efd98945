/*
 * Adapts the project-list listener callbacks to detail-screen callbacks. Loading maps to search
 * mode, a selected project to a deletion, and an empty list to an update, so implementers write
 * only the detail methods.
 */
package com.talrerel.osmose.android.interfaces.controllers

import com.talrerel.osmose.core.model.objects.runtime.Project

/**
 * The screen that shows one project's details, told of the project's changes and of the user's
 * requests to leave it. It is the projects screen's project listener ([app.controller.ProjectListListener])
 * under the names the details use.
 */
interface ProjectDetailsListener : app.controller.ProjectListListener {
    /** @return whether the close request was consumed. */
    fun onCloseRequested(): Boolean

    /** @return whether the back request was consumed. */
    fun onBackRequested(): Boolean

    fun onProjectUpdated()

    fun onProjectDeleted(deletedProject: Project)

    fun onSearchModeChanged(forSearch: Boolean)

    override fun setLoading(yes: Boolean) = onSearchModeChanged(yes)

    /** The listeners are handed the project that was deleted. */
    override fun onProjectSelected(project: Project?) = onProjectDeleted(project!!)

    /**
     * An empty project list is reported as a plain update, not as a deletion.
     */
    override fun onNoProjects() = onProjectUpdated()
}
