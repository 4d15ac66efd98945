/*
 * Builds a ConfigurationSession from a configuration, a configuration id or a whole project, and
 * hands it to a ValidityCheck stored in the subscription bag through replaceWith. Every path uses
 * the same key for it. A configuration with a predefined project takes a detour through
 * ProjectLoader's download, and a ConfiguratorOpenerConsumer continues from there with the same
 * change kind and error callback. persist takes a prepared session, resets furniture default
 * variants, and opens the configurator through the API client.
 */
package app.configurator2

import d.a.a.b.g.geometry.FloatColor
import d.a.a.b.g.geometry.Placement
import d.a.a.b.g.geometry.Vector32
import app.configurator.ConfigurationSession
import app.configurator.ConfigurationSession.ChangeKind
import app.controller2.AppController
import com.talrerel.osmose.core.model.enums.enums_3d.Mode3d
import com.talrerel.osmose.core.model.enums.project.EnvironmentType
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.ParametricInformation
import com.talrerel.osmose.core.model.objects.runtime.Project
import io.reactivex.rxjava3.functions.Consumer

object ConfiguratorLoader {
    enum class ModelValidationResult {
        VALID, NO_MODEL_ERROR
    }

    enum class ConfigurationNavigation {
        FIRST_CONFIGURATION, NEXT_PREVIOUS_CONFIGURATION
    }

    /**
     * Opens the configurator with the given configuration,
     * downloading its predefined project first when it has one
     */
    fun loadConfigurator(
        subscriptionBag: SubscriptionBag,
        configuration: Configuration,
        modelChangeKind: ChangeKind,
        errorCallback: Consumer<Throwable>
    ) {
        // A predefined project has to be downloaded before the configurator can open, so this
        // branch does not build the session here.
        if (configuration.predefinedProject() != null) {
            ProjectLoader.downloadPredefinedProject(
                subscriptionBag,
                configuration,
                ConfiguratorOpenerConsumer(
                    subscriptionBag,
                    modelChangeKind,
                    configuration,
                    errorCallback
                ), errorCallback
            )
        } else {
            val session = ConfigurationSession()
            session.changeType = modelChangeKind
            // Only ADD_CONFIGURATIONS touches the current state's project, and it does so before
            // the configuration goes into the new session.
            if (modelChangeKind == ChangeKind.ADD_CONFIGURATIONS) {
                // The shown project keeps a free id for it, under which the scene loads it and the
                // state adds it.
                AppController.apiClient.currentState().project.prepareConfigurationsToAdd(listOf(configuration))
            }
            session.project.addConfiguration(configuration)
            // The ValidityCheck gets null as its second argument here and in openProject.
            subscriptionBag.replaceWith(
                "ConfiguratorOpennerKey", ValidityCheck(
                    session,
                    null,
                    errorCallback
                )
            )
        }
    }

    /**
     * Reads the configuration with the given id and opens the configurator with it
     */
    fun loadById(
        subscriptionBag: SubscriptionBag,
        it: Long,
        parametricInformation: ParametricInformation?,
        modelChangeKind: ChangeKind,
        errorCallback: Consumer<Throwable>
    ) {
        // The read result is cast to Configuration, so any other result throws inside this
        // consumer. loadConfigurator then runs with the same bag, change kind and error callback,
        // and may still download a predefined project.
        ProjectLoader.readConfiguration(
            it,
            null,
            subscriptionBag,
            Consumer { result: Any? ->
                loadConfigurator(
                    subscriptionBag, result as Configuration, modelChangeKind,
                    errorCallback
                )
            },
            errorCallback
        )
    }

    /**
     * Opens the configurator with the given project,
     * optionally clearing the transformations of its configurations
     */
    fun openProject(
        subscriptionBag: SubscriptionBag,
        errorCallback: Consumer<Throwable>,
        project: Project,
        changeKind: ChangeKind? = null,
        clearTransformations: Boolean = false
    ) {
        val session = ConfigurationSession()
        session.project = project
        // An explicit changeKind wins. With null, clearTransformations true gives
        // CLEAN_LOAD_PROJECT_NO_TRANSFORMATIONS and false gives
        // CLEAN_LOAD_PROJECT_WITH_TRANSFORMATIONS.
        val loadChangeType: ChangeKind = changeKind ?: if (clearTransformations) {
            ChangeKind.CLEAN_LOAD_PROJECT_NO_TRANSFORMATIONS
        } else {
            ChangeKind.CLEAN_LOAD_PROJECT_WITH_TRANSFORMATIONS
        }
        session.changeType = loadChangeType
        // Placements are reset whenever clearTransformations is true, even when an explicit
        // changeKind was passed.
        if (clearTransformations) {
            for (configuration in session.project.configurations.values) {
                // Every configuration gets a placement built from a default Vector32 and a default
                // FloatColor.
                configuration.setTransformations(Placement(Vector32(), FloatColor()))
            }
        }
        subscriptionBag.replaceWith(
            "ConfiguratorOpennerKey", ValidityCheck(
                session,
                null,
                errorCallback
            )
        )
    }

    /**
     * Resets the default variants of the session's furnitures, then opens the configurator
     * through the API client when logged in, otherwise in the resolved 3D mode
     */
    fun persist(session: ConfigurationSession) {
        // The mode is resolved up front but used only in the branch where the API client is not
        // active.
        val renderer3d: Mode3d = ProjectLoader.resolveMode(session)
        for (configuration in session.project.allConfigurations()) {
            // Only configurations that have furniture have a default variant to reset. The loop
            // covers allConfigurations(), unlike openProject, which iterates
            // configurations.values.
            if (configuration.hasFurniture()) {
                configuration.furniture().resetDefaultVariant()
            }
        }
        val controller = AppController.apiClient
        // A running configurator redraws its state first; the 3D mode is used only when it is not
        // running.
        if (controller.isActive()) {
            controller.configPointController().refresh()
            if (AppController.appImplementation.isLegacyData()) {
                // Clean change kinds open as they are. Other kinds may be rewritten before
                // opening.
                if (session.changeType.isClean) {
                    AppController.apiClient.openConfigurator(session)
                } else {
                    @Suppress("LocalVariableName") val _projectTypeModelChange =
                        session.changeType == ChangeKind.ADD_CONFIGURATIONS &&
                                session.project.environment().type() == EnvironmentType.ROOM_3D
                    // Example: ADD_CONFIGURATIONS into a ROOM_3D environment while
                    // displayRoomConfiguration() is false becomes CLEAN_LOAD_CONFIG. With any
                    // other environment type, or with that flag true, the kind stays.
                    if (_projectTypeModelChange && !AppController.apiClient.state.mode3d.displayRoomConfiguration()) {
                        session.changeType = ChangeKind.CLEAN_LOAD_CONFIG
                    }
                    AppController.apiClient.openConfigurator(session)
                }
            } else {
                // Without legacy data the session opens with its change kind unchanged.
                AppController.apiClient.openConfigurator(session)
            }
        } else {
            AppController.apiClient.openConfiguratorWithMode(renderer3d, session)
            // In this branch the app implementation is refreshed after opening. The active branch
            // refreshes the config point controller before opening instead.
            AppController.appImplementation.refresh()
        }
    }
}
