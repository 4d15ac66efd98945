package app.listener

import com.talrerel.osmose.core.model.objects.runtime.Project

/**
 * Listener describing project selection / event behaviors.
 */
interface ProjectItemListener {
    /**
     * Pushed when the user opens a [Project].
     *
     * @param project  The target project.
     * @param position The position of the project in the project list.
     */
    fun onProjectOpened(project: Project, position: Int)

    /**
     * Pushed when the user deletes a [Project].
     *
     * @param project  The target project.
     * @param position The position of the project in the project list.
     */
    fun onProjectDeleted(project: Project, position: Int)

    /**
     * Pushed when the user renames a [Project].
     *
     * @param project The target project.
     * @param position The position of the project in the project list.
     */
    fun onProjectRenamed(project: Project, position: Int)
}
