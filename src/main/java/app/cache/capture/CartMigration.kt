/*
 * Owns the cart table: it creates the schema and its indexes, rebuilds ProjectRecapView objects
 * from rows, and deletes rows through deferred Rx Completables. ProjectCartQuery and
 * RecapViewsSource query through this class's database(). The id lists from ProjectCartQuery go to
 * CartItemsMapper, which calls back into removeItems. removeItems collects the linked projects,
 * deletes the rows, and then deletes those projects that are invisible, are not hidden main
 * projects and have no cart rows left. The schema declares ON DELETE CASCADE on both foreign keys,
 * tying cart rows to their configuration and project.
 */
package app.cache.capture

import app.database.tables.QueryBuilder
import app.database.tables.TypedCursor
import app.data.cached.DataLayerManager
import app.data.cached.DataLayerManager.DataLayerType
import app.configuration.loading.ProjectData
import com.talrerel.osmose.core.model.objects.runtime.Project
import com.talrerel.osmose.core.model.objects.runtime.views.project.ProjectRecapView
import io.reactivex.rxjava3.core.BackpressureStrategy
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.schedulers.Schedulers

class CartMigration constructor(storageManager: StorageManager, dataLayerType: DataLayerType?) :
    StorageTable(storageManager, null) {

    public override fun createTables() {
        database().execSql(
            "CREATE TABLE $SCHEMA (" +
                "_id INTEGER PRIMARY KEY," +
                "similarity_hashcode INTEGER," +
                "configuration_id INTEGER," +
                "quantity INTEGER," +
                "linked_project INTEGER, " +
                "FOREIGN KEY (configuration_id) REFERENCES furniture_configuration (_id) ON DELETE CASCADE, " +
                "FOREIGN KEY (linked_project) REFERENCES project (_id) ON DELETE CASCADE " +
                ")"
        )
        // This index lets lookups and cascading deletes from furniture_configuration find cart
        // rows by configuration_id.
        database().execSql("CREATE INDEX ${SCHEMA}_configuration_id_idx ON $SCHEMA(configuration_id ASC)")
        database().execSql("CREATE INDEX ${SCHEMA}_similarity_hashcode_idx ON $SCHEMA(similarity_hashcode ASC)")
    }

    public override fun dropTables() {
        database().execSql("DROP TABLE IF EXISTS $SCHEMA")
    }

    // Builds the recap view of a cart row, loading each linked project only once
    fun toProjectRecapView(
        row: TypedCursor,
        cachedProjects: MutableMap<Long, Project>
    ): ProjectRecapView? {
        // The indexes follow the CREATE TABLE column order: 0 is _id, 2 is configuration_id, 3 is
        // quantity and 4 is linked_project. getOrElse does not store anything, so the also below
        // caches the loaded project, and a null load makes the method return null.
        val project = cachedProjects.getOrElse(row.getLong(4)) {
            val data: ProjectData = DataLayerManager.instance!!.getDataLayer(DataLayerType.PROJECTS) as ProjectData
            data.loadProject(row.getLong(4))
        }
            ?.also { cachedProjects[row.getLong(4)] = it }
            ?: return null
        // This returns null when the project has no configuration with that database id.
        return project
            .getConfigurationByDBId(row.getLong(2))
            ?.let { config ->
                ProjectRecapView
                    .classicUsage(
                        config,
                        project
                    )
                    .apply {
                        id = row.getLong(0)
                        quantity = row.getInt(3)
                    }
            }
    }

    fun removeAllItems(): Completable {
        val allCartIds: MutableList<Long> = ArrayList()
        val query = QueryBuilder(30, null)
        query.select(SCHEMA, true, "_id")
        query.from(SCHEMA)
        database().query(query.toString(), TypedCursor.DataType.LONG).use { cursor ->
            while (cursor.moveToNext()) {
                allCartIds.add(cursor.getLong(0))
            }
        }
        // The ids are read eagerly on the calling thread, but the rows are deleted only when the
        // returned Completable is subscribed.
        return removeItems(allCartIds)
    }

    /** Emits the recap view of every cart row, read on the computation scheduler. */
    fun items(): Flowable<ProjectRecapView> =
        Flowable.create(RecapViewsSource<Any>(this), BackpressureStrategy.BUFFER)
            .subscribeOn(Schedulers.computation())

    /** Deletes the cart rows linked to the project [projectId], then the hidden projects left without rows. */
    fun removeProjectFromCart(projectId: Long): Completable =
        Flowable.create(ProjectCartQuery<Any>(this, projectId), BackpressureStrategy.BUFFER)
            .flatMapCompletable(CartItemsMapper(this))

    fun removeItems(cartItemIds: List<Long>): Completable {
        // Nothing runs until subscription, and then the work runs on the computation scheduler.
        return Completable.fromAction {
            // The linked projects are read before the delete, because the rows that hold them are
            // gone afterwards.
            val customAdditionalProjectToRemove: MutableList<Long> = ArrayList()
            val linkedProjectsQuery = QueryBuilder(50, null)
            linkedProjectsQuery.select(SCHEMA, true, "linked_project")
            linkedProjectsQuery.from(SCHEMA)
            linkedProjectsQuery.whereIn(SCHEMA, "_id", cartItemIds)
            database().query(linkedProjectsQuery.toString(), TypedCursor.DataType.LONG).use { cursor ->
                while (cursor.moveToNext()) {
                    customAdditionalProjectToRemove.add(cursor.getLong(0))
                }
            }
            runInTransaction {
                database().delete(SCHEMA, QueryBuilder.inClause(SCHEMA, "_id", cartItemIds))
            }
            val projectsToRemove: MutableList<Long> = ArrayList()
            val query = QueryBuilder(50, null)
            query.select("project", true, "_id")
            query.from("project")
            query.whereIn("project", "_id", customAdditionalProjectToRemove)
            // Only invisible projects that are not hidden main projects are candidates, so visible
            // projects are not deleted here.
            query.whereBoolean("project", "is_visible", false)
            query.whereBoolean("project", "is_hidden_main_project", false)
            val nestedCartItemsOfProjects = QueryBuilder(30, null)
            nestedCartItemsOfProjects.select(SCHEMA, false, "_id")
            nestedCartItemsOfProjects.from(SCHEMA)
            nestedCartItemsOfProjects.whereColumnEquals(SCHEMA, "linked_project", "project", "_id")
            // The correlated NOT EXISTS keeps only projects that no cart row still links to. A
            // project that is shared with rows outside cartItemIds therefore survives.
            query.whereNotExists(nestedCartItemsOfProjects)

            // List the projects to remove
            database().query(query.toString(), TypedCursor.DataType.LONG).use { cursor ->
                while (cursor.moveToNext()) {
                    projectsToRemove.add(cursor.getLong(0))
                }
            }

            // Deletes the hidden projects left without cart items
            (DataLayerManager.instance!!.getDataLayer(DataLayerType.PROJECTS) as ProjectData).deleteProjects(
                projectsToRemove
            )
        }
            .subscribeOn(Schedulers.computation())
    }

    public companion object {
        /**
         * The table name, which is also the prefix of the index names.
         */
        const val SCHEMA = "cart"
    }
}
