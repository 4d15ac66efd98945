package app.core.common.data.access.stores.local

import app.data.cached.DbRow
import com.talrerel.osmose.core.model.objects.runtime.Project
import com.talrerel.osmose.core.model.objects.runtime.search.generic.projects.ProjectSearch

/**
 * Queries and maintains stored projects and their tag links.
 */
interface ProjectStore {

    fun findAllProjects(limit: Boolean): DbRow

    /**
     * The (configuration id, project id) rows of the given projects.
     */
    fun findProjects(projectIds: Set<Long>): DbRow

    /**
     * Deletes the project with the given id (and its files); returns the id, or -1 when no row matched.
     */
    fun countTags(projectId: Long): Long

    /**
     * The two flags change how the project is saved: as a duplicate, and with hidden tags
     * stripped.
     */
    fun saveProject(project: Project, isDuplicating: Boolean, removeHiddenTags: Boolean): Long

    /**
     * addTags drops the project's links to the given configurations, removeTags writes them.
     * They share a signature: check which one the caller needs before swapping them.
     */
    fun addTags(projectId: Long, configurationIds: List<Long>)

    fun removeTags(projectId: Long, configurationIds: List<Long>)

    fun deleteProject(project: Project)

    /**
     * Every parameter except the two booleans may be null.
     */
    fun searchProjects(includeUserProjects: Boolean, ascending: Boolean, limit: Long?, search: ProjectSearch?): DbRow

    /** Whether dropping the store also deletes files of its own. */
    fun managesFiles(): Boolean

    fun listProjects(): DbRow
}
