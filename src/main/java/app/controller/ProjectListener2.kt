package app.controller

import com.talrerel.osmose.core.model.objects.runtime.Project

/**
 * Listener of project events.
 */
interface ProjectListener2 {
    /**
     * Show loading.
     */
    fun setLoading(yes: Boolean)

    /**
     * Project was selected in the list.
     */
    fun onProjectSelected(project: Project?)

    /**
     * No projects to show.
     */
    fun onNoProjects()
}
