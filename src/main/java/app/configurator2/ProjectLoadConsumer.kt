/*
 * Hands each loaded project to ConfiguratorLoader.openProject with the stored change kind, using
 * ErrorDisplayConsumer as the error handler.
 */
package app.configurator2

import app.configurator.ConfigurationSession.ChangeKind
import com.talrerel.osmose.core.model.objects.runtime.Project
import io.reactivex.rxjava3.functions.Consumer

/* Opens the configurator with the loaded project */
internal class ProjectLoadConsumer(
    private val controller : SubscriptionBag,
    private val changeKind : ChangeKind
) : Consumer<Project> {
    override fun accept(project : Project) {
        ConfiguratorLoader.openProject(controller, ErrorDisplayConsumer, project, changeKind)
    }

}
