package app.controller

import com.talrerel.osmose.core.model.objects.runtime.Project

/**
 * Listener of project events.
 */
interface ProjectListListener {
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
