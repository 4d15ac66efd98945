/*
 * Saves the projects of cart recap views and records their items as cart rows, all inside one
 * transaction of the owning CartMigration. For each view with items, the project goes through the
 * PROJECTS data layer with saveProject and then finishProject. Each item then takes its
 * configuration id from that project, and the new cart row ids are written back onto the items.
 * call returns the last finishProject result, or null when no view has items.
 */
package app.cache.capture

import app.data.cached.DataLayerManager
import app.database.tables.TableValues
import app.database.tables.TypedContentValues
import app.configuration.loading.ProjectData
import com.talrerel.osmose.core.model.objects.runtime.Project
import com.talrerel.osmose.core.model.objects.runtime.views.project.RecapViewsByProject
import java.util.concurrent.Callable

internal class ProjectLoadCallable<V>(
    private val owner: CartMigration,
    private val recapViews: List<RecapViewsByProject>,
    private val project: Project?,
    private val fromCache: Boolean
) :
    Callable<Project?> {
    override fun call(): Project? {
        var finished: Project? = null
        owner.runInTransaction {
            for (recapViews in recapViews) {
                val project = recapViews.project()
                val items = recapViews.items()
                // Views without items are skipped entirely, so their project is neither saved nor
                // finished.
                if (items.isEmpty()) {
                    continue
                }
                val projectSync = DataLayerManager.instance!!
                    .getDataLayer(DataLayerManager.DataLayerType.PROJECTS) as ProjectData
                projectSync.saveProject(
                    project,
                    false,
                    false
                )
                val projectSync1 = DataLayerManager.instance!!
                    .getDataLayer(DataLayerManager.DataLayerType.PROJECTS) as ProjectData
                // this.project is the constructor argument, not the loop's project. finished is
                // overwritten for each view, so with three non-empty views only the third result
                // is returned.
                finished = projectSync1.finishProject(project, this.project, fromCache)
                val cartItemRows: MutableList<TypedContentValues> =
                    ArrayList(items.size)
                val rows: MutableList<TableValues> =
                    ArrayList(1)
                for (item in items) {
                    val cartItem = TypedContentValues()
                    // The configuration is looked up by instanceId in the saved project and must
                    // exist there, since !! throws otherwise.
                    item.configuration.id =
                        project.getConfiguration(
                            item.configuration.instanceId(),
                            true
                        )!!.id
                    cartItem.putLong("configuration_id", item.configuration.id)
                    cartItem.putInteger("similarity_hashcode", item.hashCode())
                    cartItem.putInteger("quantity", item.quantity)
                    cartItem.putLong("linked_project", project.id())
                    cartItemRows.add(cartItem)
                }
                rows.add(
                    TableValues(
                        "cart",
                        cartItemRows
                    )
                )
                val ids = owner.database.insertAll(
                    rows
                )
                // Ids are paired with items by index, which relies on insertAll returning one id
                // per cart row in the order the rows were added.
                for (it in items.indices) {
                    items[it].id = ids[it]
                }
            }
        }
        return finished
    }
}
