package app.configurator2

import app.configurator.ConfigurationSession
import app.controller2.AppController
import app.configurator.ConfigurationSession.ChangeKind.REPLACE_CONFIGURATIONS_NO_TRANSFORMATIONS
import app.configurator.ConfigurationSession.ChangeKind.REPLACE_CONFIGURATIONS_WITH_TRANSFORMATIONS
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.Project
import io.reactivex.rxjava3.functions.Consumer

/**
 * Replaces a [Configuration] with another one.
 * The replacing configuration takes the original configuration's transformations
 * when both share the same transformation flag and support.
 */
internal class ConfigurationReplacer(
    private val original : Configuration,
    private val replacement : Configuration,
    private val controller : SubscriptionBag,
    private val errorConsumer : Consumer<Throwable>
) : Consumer<Project?> {
    override fun accept(project : Project?) {
        val session = ConfigurationSession()
        session.configurationsToRemove.add(original)
        // This starts as "no transformations" and is upgraded only when transformations are
        // actually copied over.
        session.changeType = REPLACE_CONFIGURATIONS_NO_TRANSFORMATIONS
        val replaceTransformations : (Configuration) -> Unit = { configuration ->
            if (configuration.structure().transformationFlag() == original.structure()
                .transformationFlag()
                && configuration.structure().support() == original.structure().support()
            ) {
                configuration.setTransformations(original.transformations())
                session.changeType = REPLACE_CONFIGURATIONS_WITH_TRANSFORMATIONS
            }
        }
        if (project != null) {
            session.replaceProject(project)
            // With a project, only its first configuration can inherit transformations, and the
            // replacement argument is not used.
            project.allConfigurations().firstOrNull()?.let { configuration ->
                replaceTransformations(configuration)
            }
        } else {
            // With no project, the replacement itself is adjusted and added to the fresh session's
            // project.
            replaceTransformations(replacement)
            // The shown project keeps a free id for it, under which the scene loads it and the
            // state adds it (the original still holds its own id until it is removed).
            AppController.apiClient.currentState().project.prepareConfigurationsToAdd(listOf(replacement))
            session.project.addConfiguration(replacement)

        }
        // This uses the same key as ConfiguratorOpenerConsumer, so it replaces any pending opener
        // check.
        controller.replaceWith(
            "ConfiguratorOpennerKey",
            ValidityCheck(session, null, errorConsumer)
        )
    }

}
