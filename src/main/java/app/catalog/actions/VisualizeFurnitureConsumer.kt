/*
 * Rx consumer that, once a furniture arrives, loads its configuration and opens it in visualize
 * mode, then finishes the opening activity when done. If the manager no longer has an activity,
 * the furniture is dropped.
 */
package app.catalog.actions

import app.configurator2.ProjectLoader
import com.talrerel.osmose.android.runtimeObjects.navigation.catalog.CatalogItem
import com.talrerel.osmose.core.model.objects.server.Furniture
import io.reactivex.rxjava3.functions.Consumer

class VisualizeFurnitureConsumer(
    private val owner: FurnitureSingleSupplier,
) : Consumer<Furniture> {
    override fun accept(f: Furniture) {
        val appOpeningManager = owner.appOpeningManager
        val activity = appOpeningManager.activity
        if (activity != null) {
            val jobs = appOpeningManager.jobs
            val finishWhenDone = {
                activity.finish()
                Unit
            }
            // A single error path is shared by the clean loader and the error forwarder, so
            // failures reported through either one reach showError.
            val errorConsumer = { e: Throwable ->
                owner.appOpeningManager.showError(e)
                Unit
            }
            ProjectLoader.readConfiguration(
                f.id(),
                null,
                jobs,
                ParametricConfigurationOpener(
                    activity,
                    CatalogItem.CatalogItemAction.VISUALIZE,
                    ConfigurationCleanLoader(jobs, errorConsumer),
                    finishWhenDone,
                ),
                ErrorCallbackForwarder(errorConsumer),
            )
        }
    }
}
