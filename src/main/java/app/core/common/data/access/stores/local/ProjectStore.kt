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
     * The tag id set may contain nulls.
     */
    fun findProjects(tagIds: Set<Long?>): DbRow

    fun countTags(projectId: Long): Long

    /**
     * The two flags change how the project is saved: as a duplicate, and with hidden tags
     * stripped.
     */
    fun saveProject(project: Project, isDuplicating: Boolean, removeHiddenTags: Boolean): Long

    /**
     * removeTags and unassociateTags share a signature. Check which one the caller needs before
     * swapping them.
     */
    fun removeTags(projectId: Long, tagIds: MutableList<Long?>?)

    fun unassociateTags(projectId: Long, tags: MutableList<Long?>?)

    fun deleteProject(project: Project)

    /**
     * Every parameter except the two booleans may be null.
     */
    fun searchProjects(includeUserProjects: Boolean, ascending: Boolean, limit: Long?, search: ProjectSearch?): DbRow

    fun hasProjects(): Boolean

    fun listProjects(): DbRow
}
