/*
 * Opens the configurator from an optional project. A present project has its first basic
 * configuration's transformations reset to a default placement and is handed to
 * ConfiguratorLoader.openProject. A null project instead gets a new ConfigurationSession holding
 * only the given configuration, which is wrapped in ValidityCheck.
 */
package app.configurator2

import d.a.a.b.g.geometry.Placement
import d.a.a.b.g.geometry.Vector32 as Position
import d.a.a.b.g.geometry.FloatColor as Rotation
import app.configurator.ConfigurationSession
import app.configurator.ConfigurationSession.ChangeKind
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.Project
import io.reactivex.rxjava3.functions.Consumer

/** Opens configurator either with the project or, without one, with the given configuration */
internal class ConfiguratorOpenerConsumer(
    private val controller : SubscriptionBag,
    private val changeKind : ChangeKind,
    private val configuration : Configuration,
    private val errorConsumer : Consumer<Throwable>
) : Consumer<Project?> {
    override fun accept(project : Project?) {
        if (project != null) {
            // Position() and Rotation() are default-constructed, giving a default placement; a
            // project without basic configurations is opened unchanged.
            project.basicConfigurations().firstOrNull()?.setTransformations(Placement(Position(), Rotation()))
            ConfiguratorLoader.openProject(controller, ErrorNotifyConsumer, project, changeKind)
        } else {
            val session = ConfigurationSession()
            session.changeType = changeKind
            session.project.addConfiguration(configuration)
            // Uses the same key string as ConfigurationReplacer.
            controller.replaceWith(
                "ConfiguratorOpennerKey", ValidityCheck(session, null, errorConsumer))
        }
    }

}
