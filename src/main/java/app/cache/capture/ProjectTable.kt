/*
 * Keeps projects in SQLite and serves the ProjectStore queries for them: saving, updating,
 * deleting, listing and searching. It also maintains links between projects and configurations in
 * project_config_relationship. The search writes intermediate matches into the TempProjectTagLinks
 * table, so concurrent searches share that state, and each search with custom filters clears it
 * first. Tag searches read the local_tag and local_tag_link tables, which a separate store
 * creates. Deleting a project also deletes its capture files and its photo from disk.
 */
package app.cache.capture

import app.data.cached.DataLayerManager
import app.data.cached.DbRow
import app.core.common.data.access.stores.local.ProjectStore
import app.core.common.data.database.schema.tables.ProjectDeleteTrigger
import app.core.common.data.database.schema.TempProjectTagLinksSchema
import app.database.tables.QueryBuilder
import app.database.tables.TableValues
import app.database.tables.TypedContentValues
import app.database.tables.TypedCursor
import app.documents.files.DocumentFiles
import app.targets.loader.DateFormats
import com.talrerel.osmose.core.model.application.Model
import com.talrerel.osmose.core.model.enums.application.DirectoryType
import com.talrerel.osmose.core.model.enums.project.ProjectSorting
import com.talrerel.osmose.core.model.enums.project.SearchField
import com.talrerel.osmose.core.model.interfaces.Taggable
import com.talrerel.osmose.core.model.objects.runtime.ItemSorting
import com.talrerel.osmose.core.model.objects.runtime.LocalTag
import com.talrerel.osmose.core.model.objects.runtime.Project
import com.talrerel.osmose.core.model.objects.runtime.environments.captures.BaseCapture
import com.talrerel.osmose.core.model.objects.runtime.search.generic.projects.ProjectField
import com.talrerel.osmose.core.model.objects.runtime.search.generic.projects.ProjectSearch
import java.io.File
import java.util.Date

/**
 * SQLite storage for projects and related project metadata.
 */
internal class ProjectTable(storageManager: StorageManager,
                            dataLayer: DataLayerManager.DataLayerType
) : StorageTable(storageManager, dataLayer), ProjectStore {

    override fun createTables() {
        // The project delete trigger is created right after the project table, because it refers
        // to that table.
        database().execSql("CREATE TABLE project (_id INTEGER PRIMARY KEY,name TEXT,updated_at DATETIME NOT NULL,environment_type TEXT,project_photo TEXT,is_visible BOOLEAN,is_hidden_main_project BOOLEAN )")
        database().execSql(ProjectDeleteTrigger.CREATE_TRIGGER_SQL)
        // In TempProjectTagLinks, the category column receives the index of the search field that
        // matched, not a tag category.
        database().execSql("CREATE TABLE TempProjectTagLinks (_id INTEGER PRIMARY KEY,project_id INTEGER,category INTEGER )")
        database().execSql(TempProjectTagLinksSchema.PROJECT_ID_INDEX)
    }

    override fun dropTables() {
        database().execSql("DROP TABLE IF EXISTS project")
        database().execSql("DROP TABLE IF EXISTS TempProjectTagLinks")
        // Besides dropping the tables, this deletes the project screenshot directory on disk.
        Model.files().delete(DocumentFiles.directoryFor(DirectoryType.PROJECT_SCREENSHOT).absolutePath)
    }

    /**
     * @see ProjectStore.saveProject
     */
    override fun saveProject(project: Project, isVisible: Boolean, isHiddenMainProject: Boolean): Long {
        val values = TypedContentValues()
        val tableValues = ArrayList<TypedContentValues>(1)
        val valuesToInsert = ArrayList<TableValues>(1)
        // updated_at is set to the current time on every save. The search sorts by this value.
        values.putString("updated_at", DateFormats.formatDbDate(Date()))
        values.putString("name", project.name())
        values.putString("environment_type", project.environment().type().dbValue())
        values.putString("project_photo", project.photo())
        // A hidden main project is never stored as visible. For example, isVisible true with
        // isHiddenMainProject true stores is_visible false.
        values.putBoolean("is_visible", isVisible && !isHiddenMainProject)
        values.putBoolean("is_hidden_main_project", isHiddenMainProject)
        tableValues.add(values)
        valuesToInsert.add(TableValues("project", tableValues))
        // Only one row is inserted, so the first element of the insertAll result is returned as
        // the project id.
        return (database().insertAll(valuesToInsert)[0] as Number).toLong()
    }

    /**
     * Updates the name and the photo of the project.
     *
     * @see ProjectStore.deleteProject
     */
    override fun deleteProject(project: Project) {
        val tableValues = ArrayList<TypedContentValues>(1)
        val valuesToUpdate = ArrayList<TableValues>(1)
        val values = TypedContentValues()
        values.putString("name", project.name())
        values.putString("project_photo", project.photo())
        tableValues.add(values)
        valuesToUpdate.add(TableValues("project", tableValues))
        // Only the name and the photo are written, for the row whose _id equals project.id().
        // updated_at keeps its old value.
        database().updateAll(valuesToUpdate, QueryBuilder.utils.equalsLong("project", "_id", project.id()))
    }

    /**
     * @see ProjectStore.findProjects
     */
    override fun findProjects(projectIds: Set<Long>): DbRow {
        val query = QueryBuilder(60)
        query.select("project_config_relationship", distinct = true,
                "config_id", "project_id")
        query.from("project_config_relationship")
        // Returns the (config_id, project_id) pairs for the given project ids, as two LONG
        // columns.
        query.whereIn("project_config_relationship", "project_id", projectIds)
        return database().query(query.toString(), TypedCursor.DataType.LONG,
                TypedCursor.DataType.LONG)
    }

    /**
     * @see ProjectStore.countTags
     */
    override fun countTags(masterProjectId: Long): Long {
        // This stays -1 unless the delete call reports at least one row matching masterProjectId.
        var projectId = -1L

        // Collect the capture files and the project photo before the project row is deleted
        val captureSaver = DataLayerManager.instance!!.getEnvironments()
        // The cast needs getCaptureFiles to return an ArrayList, because the list is changed
        // below. Capture files of the USER and WHITEPAGE types are collected.
        val screenshots = captureSaver.getCaptureFiles(BaseCapture.CaptureType.USER, masterProjectId) as ArrayList<File>
        screenshots.addAll(captureSaver.getCaptureFiles(BaseCapture.CaptureType.WHITEPAGE, masterProjectId))
        // The photo path is read from the project row, which the delete below removes. A null file
        // is skipped.
        database().query(QueryBuilder(30).apply {
            select("project", false, "project_photo")
            from("project")
            whereLongEqual("project", "_id", masterProjectId)
        }.toString(), TypedCursor.DataType.FILE).use { cursor ->
            while (cursor.moveToNext()) {
                screenshots += cursor.getFile(0) ?: continue
            }
        }

        // The return value becomes masterProjectId only if the delete removed at least one row.
        // Otherwise it stays -1.
        runInTransaction {
            val matchingProjects = database().delete("project",
                    QueryBuilder.utils.equalsLong("project", "_id", masterProjectId))
            if (matchingProjects > 0) {
                projectId = masterProjectId
            }
        }
        // Files on disk are deleted only after the transaction block returns. Files that are
        // already missing are skipped.
        screenshots.forEach { if (it.exists()) it.delete() }

        return projectId
    }

    /**
     * @see ProjectStore.addTags
     */
    override fun addTags(projectId: Long, configurationIds: List<Long>) {
        val deletionQuery = QueryBuilder(70)
        // The DELETE statement is assembled by hand on the builder's raw query buffer, followed by
        // WHERE conditions.
        deletionQuery.query.append("DELETE FROM ").append("project_config_relationship")

        deletionQuery.whereLongEqual("project_config_relationship", "project_id", projectId)
        // With an empty list, no config_id condition is added, so every configuration link of the
        // project is deleted. With the list [3, 4], only those two links go.
        if (configurationIds.isNotEmpty()) {
            deletionQuery.whereIn("project_config_relationship", "config_id", configurationIds)
        }
        database().execSql(deletionQuery.toString())
    }

    /**
     * @see ProjectStore.removeTags
     */
    override fun removeTags(projectId: Long, configurationIds: List<Long>) {
        // An empty list returns without an insert.
        if (configurationIds.isEmpty()) return

        val configValues = ArrayList<TypedContentValues>(configurationIds.size)
        configurationIds.forEach { configId ->
            val value = TypedContentValues()
            value.putLong("project_id", projectId)
            value.putLong("config_id", configId)
            configValues.add(value)
        }

        // One project_config_relationship row is inserted per configuration id, all in a single
        // insertAll call.
        val valuesToInsert = mutableListOf(TableValues("project_config_relationship", configValues))
        database().insertAll(valuesToInsert)
    }

    /**
     * @see ProjectStore.findAllProjects
     */
    override fun findAllProjects(showOnlyVisible: Boolean): DbRow {
        val query = QueryBuilder(40).apply {
            select("project", distinct = true, "_id")
            from("project")
            // Hidden main projects are always excluded here. Visibility is checked only when
            // showOnlyVisible is set.
            whereBoolean("project",
                    "is_hidden_main_project", false)
            if (showOnlyVisible) {
                whereBoolean("project",
                        "is_visible", true)
            }
        }
        return database().query(query.toString(), TypedCursor.DataType.LONG)
    }

    /**
     * @see ProjectStore.listProjects
     */
    override fun listProjects(): DbRow = database().query(
            QueryBuilder(30).apply {
                select("project", distinct = true,
                        "_id")
                from("project")
                // Returns only the ids of hidden main projects.
                whereBoolean("project",
                        "is_hidden_main_project", true)
            }.toString(), TypedCursor.DataType.LONG
    )

    /**
     * Searches the projects, keeping only the ones matching every given search field.
     *
     * @param showOnlyVisible show only visible projects.
     * @param search          The search fields to look for.
     * @see ProjectStore.searchProjects
     */
    override fun searchProjects(showOnlyVisible: Boolean, showMainProjects: Boolean,
                                newProjectId: Long?, search: ProjectSearch?): DbRow {
        // Price fields are dropped from the filters, so a search that has only a price field runs
        // without an EXISTS filter.
        val customResearch = mutableListOf<ProjectField>()
        if (search != null) {
            search.activatedPredefinedFields().forEach { projectField ->
                if (projectField.predefined != SearchField.PRICE) {
                    customResearch.add(projectField)
                }
            }
        }

        val included = customResearch.isNotEmpty() // Tells if custom filters limit results

        val filter = if (included) {
            var queryBuilder: QueryBuilder? = null

            // Clear the links of the previous search
            database().delete("TempProjectTagLinks", null)

            // Each field becomes a select of (project id, field index). The subqueries are chained
            // by union onto the first one, and their rows are inserted into TempProjectTagLinks.
            customResearch.forEachIndexed { filterIndex, filter ->
                var queryFilter: QueryBuilder

                queryFilter = when (filter.predefined) {
                    SearchField.NAME -> {
                        val filterNameQuery = QueryBuilder(50)
                        val allProjectNamesQuery = filterNameQuery.apply {
                            select("project", true,
                                    "_id")
                            selectLiteral(filterIndex.toLong(), false)
                            from("project")
                            whereString("project",
                                    "name", QueryBuilder.Operator.LIKE, "%" + filter.textMainValue!! + "%")
                        }
                        allProjectNamesQuery
                    }
                    SearchField.CUSTOM_TAGS -> {
                        // Tag fields go through tagFilter, which adds no % wildcards, so the tag
                        // name must match the value as a whole.
                        tagFilter(filterIndex, LocalTag.ProjectTagCategory.CUSTOM, filter.textMainValue!!)
                    }
                    SearchField.CUSTOMER -> {
                        tagFilter(filterIndex, LocalTag.ProjectTagCategory.CUSTOMER_NAME, filter.textMainValue!!)
                    }
                    SearchField.USER_LOGIN -> {
                        tagFilter(filterIndex, LocalTag.ProjectTagCategory.USER_LOGIN, filter.textMainValue!!)
                    }
                    else -> {
                        // Any predefined field other than the ones handled here aborts the search
                        // with an exception. By then TempProjectTagLinks has already been cleared.
                        throw IllegalArgumentException("Unsupported search field : " + filter.predefined!!)
                    }
                }
                val current = queryBuilder
                if (current == null) queryBuilder = queryFilter else current.union(queryFilter)
            }
            queryBuilder?.let { inner ->
                database().execSql(QueryBuilder(1000).apply {
                    insertInto("TempProjectTagLinks", inner,
                            "project_id",
                            "category")
                }.toString())
            }

            // Keeps the projects linked to at least as many matches as there are search fields
            QueryBuilder(80).apply {
                select("TempProjectTagLinks", true, "category")
                from("TempProjectTagLinks")
                whereColumnEquals("TempProjectTagLinks",
                        "project_id",
                        "project", "_id"
                )
                groupBy("TempProjectTagLinks",
                        "project_id")
                // A project passes when its row count reaches the number of fields. Each field
                // adds at most one row per project, tagged with its index. For example, with
                // fields NAME (0) and CUSTOMER (1), a project matching both has rows (p,0) and
                // (p,1) and passes, while one matching only the name has one row and fails.
                having(QueryBuilder.Operator.MORE_OR_EQUAL, customResearch.size.toLong())
            }
        } else {
            null
        }

        // Query assembly
        val query = QueryBuilder(30).apply {
            select("project", false) // all column values

            from("project")
            // The EXISTS subquery compares TempProjectTagLinks.project_id with the outer
            // project._id, so it is evaluated for each project.
            if (filter != null) whereExists(filter)
            // showMainProjects selects one group or the other: true returns only hidden main
            // projects, and false returns only the rest.
            whereBoolean("project",
                    "is_hidden_main_project", showMainProjects)

            // A non-null newProjectId limits the result to that single project.
            newProjectId?.let {
                whereLongEqual("project", "_id", it)
            }

            if (showOnlyVisible) {
                whereBoolean("project",
                        "is_visible", showOnlyVisible)
            }
            // The order comes from the sorting stored in ItemSorting, not from a parameter. An
            // unknown value throws.
            when (ItemSorting.projectSorting()) {
                ProjectSorting.DATE_INVERSED -> {
                    // DATE_INVERSED puts the oldest update first, and DATE puts the newest first.
                    orderBy("project",
                            "updated_at",
                            QueryBuilder.SortOrder.ASC)
                }
                ProjectSorting.DATE -> {
                    orderBy("project",
                            "updated_at",
                            QueryBuilder.SortOrder.DESC)
                }
                ProjectSorting.NAME -> {
                    orderBy("project",
                            "name",
                            QueryBuilder.SortOrder.ASC)
                }
                ProjectSorting.NAME_INVERSED -> {
                    orderBy("project",
                            "name",
                            QueryBuilder.SortOrder.DESC)
                }
                // Price sorts add no ORDER BY here, so rows come back in the order SQLite gives
                // them.
                ProjectSorting.PRICE, ProjectSorting.PRICE_INVERSED -> Unit
                else -> {
                    throw IllegalArgumentException("Unsupported project sorting : " +
                            ItemSorting.projectSorting())
                }
            }
        }

        // The caller reads five typed columns, starting with a LONG and followed by four STRINGs.
        return database().query(query.toString(),
                TypedCursor.DataType.LONG,
                TypedCursor.DataType.STRING,
                TypedCursor.DataType.STRING,
                TypedCursor.DataType.STRING,
                TypedCursor.DataType.STRING
        )
    }

    /**
     * Selects the ids of the projects tagged in the given category with a name like the value,
     * together with the index of the search field.
     */
    fun tagFilter(filterIndex: Int, tagCategory: LocalTag.ProjectTagCategory, value: String): QueryBuilder {
        val filterTagQuery = QueryBuilder(60).apply {
            select("local_tag_link", true,
                    "taggable_id")
            // The field index is added as a constant second column, so rows from different fields
            // stay apart in the union.
            selectLiteral(filterIndex.toLong(), false)
            from("local_tag_link")
            innerJoin(
                    QueryBuilder.Join("local_tag",
                            "_id", "local_tag_link",
                            "tag_id")
                            .addEqualsString("local_tag",
                                    "category", tagCategory.dbValue)
                            .addCondition("local_tag",
                            "name",
                                    QueryBuilder.Operator.LIKE, value))
            // Only links of type PROJECT count, so taggable_id here is a project id.
            whereEqualTo("local_tag_link", "taggable_type",
                    Taggable.TaggableType.PROJECT.dbValue)
        }
        return filterTagQuery
    }

    /**
     * Returns true. This table deletes files in dropTables and countTags.
     */
    override fun managesFiles(): Boolean = true
}
