package com.talrerel.osmose.android.interfaces.controllers

import com.talrerel.osmose.core.model.objects.runtime.Project

/**
 * The screen that shows one project's details, told of the project's changes and of the user's
 * requests to leave it.
 */
interface ProjectListener2 {
    /** @return whether the close request was consumed. */
    fun onCloseRequested(): Boolean

    /** @return whether the back request was consumed. */
    fun onBackRequested(): Boolean

    fun onProjectUpdated()

    fun onProjectDeleted(deletedProject: Project)

    fun onSearchModeChanged(forSearch: Boolean)
}
