/*
 * Serves project queries from the "project" children of the reader's JSON and turns each one into
 * rows of a JsonRowCursor keyed by column index. Each query returns an anonymous cursor. Its
 * fillRows builds the row maps, and its readRow copies one map into typed columns with the same
 * indexes. Calls that would change data throw AppException, and listing projects gives an empty
 * cursor.
 */
package app.export.json.project

import app.core.common.data.access.stores.local.ProjectStore
import app.common.error.AppException
import app.common.json.Element
import app.data.cached.DbRow
import app.export.json.project.base.JsonProviderBase
import app.export.json.project.base.ProjectJsonReader
import com.talrerel.osmose.core.model.objects.runtime.Project
import com.talrerel.osmose.core.model.objects.runtime.search.generic.projects.ProjectSearch

/*
    Read-only project store backed by an exported project JSON.
    Write operations are not supported.
 */
class JsonProjectRepository(provider: ProjectJsonReader) :
    JsonProviderBase(provider), ProjectStore {
    override fun searchProjects(
        withoutContext: Boolean,
        withImages: Boolean,
        clientAsLong: Long?,
        projectSearch: ProjectSearch?
    ): DbRow {
        // The cursor yields one row per kept project, with the columns id, name, date, environment
        // type and a fifth column that is always null.
        return object : JsonRowCursor() {
            override fun fillRows(output: MutableList<Map<Int, Any?>>) {
                for (project in getJsonProjects()) {
                    val row = LinkedHashMap<Int, Any?>()
                    val id = project.getLongChild("id")
                    // A non-null clientAsLong keeps only the project whose id equals it. With
                    // projects 3 and 7 and clientAsLong 7, one row for 7 is produced. A null value
                    // keeps every project.
                    if (clientAsLong != null && clientAsLong != id) {
                        continue
                    }
                    row[0] = id
                    row[1] = project.getStringOrNull("name")
                    row[2] = project.getStringOrNull("date")
                    // Only the first "environment" child is read, and its "environment_type"
                    // string fills column 3.
                    row[3] = project.getFirstChild("environment")
                        .getStringOrNull("environment_type")
                    row[4] = null
                    output.add(row)
                }
            }

            /**
             * The column types must match what fillRows stored under each index: column 0 is read
             * as a long and columns 1 to 4 as strings.
             */
            override fun readRow(row: JsonRowCursor, map: Map<Int, Any?>) {
                row.putLong(0, map[0])
                row.putString(1, map[1])
                row.putString(2, map[2])
                row.putString(3, map[3])
                row.putString(4, map[4])
            }
        }
    }

    /**
     * The JSON is only read, so no file belongs to this store. listProjects below returns no
     * rows.
     */
    override fun managesFiles(): Boolean {
        return false
    }

    override fun listProjects(): DbRow {
        return EmptyProjectOutput()
    }

    /**
     * This operation and the four after it all throw AppException.
     */
    override fun saveProject(project: Project, replaceIds: Boolean, updateDate: Boolean): Long {
        throw AppException("Not implemented in json provider !")
    }

    override fun deleteProject(project: Project) {
        throw AppException("Not implemented in json provider !")
    }

    override fun countTags(configurationId: Long): Long {
        throw AppException("Not implemented in json provider !")
    }

    override fun addTags(projectId: Long, configurationIds: List<Long>) {
        throw AppException("Not implemented in json provider !")
    }

    override fun removeTags(projectId: Long, configurationIds: List<Long>) {
        throw AppException("Not implemented in json provider !")
    }

    /**
     * Produces one row per configuration of each project whose id is in projectIds, holding the
     * configuration id and then the owning project id. A matching project with two configurations
     * gives two rows, and an empty set gives none.
     */
    override fun findProjects(projectIds: Set<Long>): DbRow {
        return object : JsonRowCursor() {
            override fun fillRows(output: MutableList<Map<Int, Any?>>) {
                for (project in getJsonProjects()) {
                    val projectId = project.getLongChild("id")
                    if (projectIds.contains(projectId)) {
                        for (configuration in project.getFirstChild("configurations").arrayItems) {
                            val row = LinkedHashMap<Int, Any?>()
                            row[0] = configuration.getLongChild("id")
                            row[1] = projectId
                            output.add(row)
                        }
                    }
                }
            }

            override fun readRow(row: JsonRowCursor, map: Map<Int, Any?>) {
                row.putLong(0, map[0])
                row.putLong(1, map[1])
            }
        }
    }

    /**
     * Produces one row per project, holding only its id as a long in column 0.
     */
    override fun findAllProjects(inlineFiles: Boolean): DbRow {
        return object : JsonRowCursor() {
            override fun fillRows(output: MutableList<Map<Int, Any?>>) {
                for (project in getJsonProjects()) {
                    val projectId = project.getLongChild("id")
                    val row = LinkedHashMap<Int, Any?>()
                    row[0] = projectId
                    output.add(row)
                }
            }

            override fun readRow(row: JsonRowCursor, fields: Map<Int, Any?>) {
                row.putLong(0, fields[0])
            }
        }
    }

    /**
     * Returns an empty list when the JSON has no "project" children, so every cursor above then
     * yields no rows.
     */
    private fun getJsonProjects(): List<Element> {
        return provider.json.children["project"] ?: emptyList()
    }
}
