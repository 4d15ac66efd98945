package app.configurator

import app.common.Pair2
import app.controller2.AppController
import app.data.cached.DataLayerManager
import app.data.cached.DataLayerManager.DataLayerType
import app.datalayer.cached.VersionCache
import com.talrerel.osmose.core.model.configuration.ModelConfiguration
import com.talrerel.osmose.core.model.enums.enums_3d.Mode3d
import com.talrerel.osmose.core.model.enums.project.EnvironmentType
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.LocalTag
import com.talrerel.osmose.core.model.objects.runtime.Project
import com.talrerel.osmose.core.model.objects.runtime.configuration.ConfigurableTarget
import com.talrerel.osmose.core.model.objects.runtime.configuration.ConfigurationTargets
import com.talrerel.osmose.core.model.objects.server.Catalog
import java.io.Serializable

/**
 * The ConfigurationSession holds everything needed for configuration by the user: the project,
 * the selected configurations and the pending change to apply.
 */
class ConfigurationSession : Serializable {
    enum class ChangeKind(
        val debugInfo: String,
        val changesFurnitures: Boolean = false,
        val isClean: Boolean = false,
        val isAdditive: Boolean = false,
        val isNegative: Boolean = false,
        val isReplacement: Boolean = false,
        val automaticPositioning: Boolean = false,
    ) {
        /**
         * Positional flags follow the constructor order: changesFurnitures, isClean, isAdditive,
         * isNegative, isReplacement, automaticPositioning.
         */
        IDLE("Idle", false, false, false, false, false, false),

        ADD_CONFIGURATIONS("Add configuration", true, false, true, false, false, true),
        CLEAN_LOAD_CONFIG("Clean load configuration", true, true, true, false, false, true),
        CLEAN_LOAD_PROJECT_NO_TRANSFORMATIONS(
            "Clean load project (no transformations)",
            true,
            true,
            true,
            false,
            false,
            true
        ),
        CLEAN_LOAD_PROJECT_WITH_TRANSFORMATIONS(
            "Clean load project (with transformations)",
            true,
            true,
            true,
            false,
            false,
            false
        ),
        /**
         * Removal is negative only, so applyChangesTo deletes configurationsToRemove and adds
         * nothing.
         */
        REMOVE_CONFIGURATIONS("Remove configuration", true, false, false, true, false, false),
        REPLACE_CONFIGURATIONS_NO_TRANSFORMATIONS(
            "Replace configurations (no transformations)",
            true,
            false,
            true,
            true,
            true,
            true
        ),
        /**
         * Unlike the no-transformations replacement, this kind turns automatic positioning off.
         */
        REPLACE_CONFIGURATIONS_WITH_TRANSFORMATIONS(
            "Replace configurations (with transformations)",
            true,
            false,
            true,
            true,
            true,
            false
        ),

        /**
         * Capture updates do not change furnitures, so applyChangesTo takes the environment branch
         * for them.
         */
        UPDATE_CAPTURE("Update capture", false, false, false, false, false, false);

        fun automaticPositioning(): Boolean = automaticPositioning

        fun changesFurnitures(): Boolean = changesFurnitures
    }

    enum class ConfigurationAction {
        ADD,
        DISABLED,
        REMOVE,
        REMOVE_OR_REPLACE,
        REPLACE,
    }

    enum class MultiselectButtonState {
        DISABLED,
        ENABLED,
        HIDDEN
    }

    /** How the project's cart status shows in the configurator's top bar. */
    enum class CartStatus {
        HIDDEN
    }

    val selectedConfigurationIds: MutableList<Long> = ArrayList()

    var mode3d: Mode3d? = null

    /**
     * The configuration and accessory instance ids of the chosen accessory; not copied by copyInto.
     */
    var idRange: Pair2<Long, Long>? = null

    var project: Project = Project()

    /**
     * Set back to true only by reset; prepareRemoval clears it on the target session.
     */
    var isFresh = true
        private set

    var changeType: ChangeKind = ChangeKind.IDLE

    /** How the session loads into the scene: its change kind. */
    val loadMode: ChangeKind
        get() = changeType

    /** Configurations to remove from the target session when the change is applied. */
    val configurationsToRemove: MutableList<Configuration>

    /**
     * Configuration ids that were modified (or deleted if no configuration with that id exists
     * anymore) and will need to be saved on the server.
     */
    @JvmField
    val pendingIds: MutableList<Long>

    init {
        configurationsToRemove = ArrayList()
        pendingIds = ArrayList()
    }

    /**
     * Will make copy of the current session and add the project draft information to the new
     * project.
     */
    fun createProjectFrom(creationInfo: ProjectDraft): ConfigurationSession {
        // The project is filled on the copy, so this session's own project is left untouched.
        val session = duplicate().also {
            fillProject(it.project, creationInfo)
        }
        session.project.prepareForCreation(true, false, false)
        return session
    }

    fun fillProject(project: Project, prj: ProjectDraft) {
        project.setName(prj.name)
        project.setPhoto(prj.photo)

        project.replaceUniqueTagOfCategory(
            prj.customerNameTag,
            LocalTag.ProjectTagCategory.CUSTOMER_NAME
        )
        project.replaceUniqueTagOfCategory(
            prj.userLoginTag,
            LocalTag.ProjectTagCategory.USER_LOGIN
        )
    }

    /**
     * Returns whether multiple furnitures can be used: the feature must be enabled and, when the
     * project has no environment, also allowed without a room.
     */
    fun isMultimeubleAllowed(): Boolean {
        // Multi-furniture needs the feature flag; a project without environment also needs
        // enableMultimeubleWithoutRoom.
        if ((DataLayerManager.instance!!.getDataLayer(DataLayerType.VERSION) as VersionCache).isMultimeubleEnabled) {
            if (project.environment().type() == EnvironmentType.NONE) {
                if (!(DataLayerManager.instance!!.getDataLayer(DataLayerType.VERSION) as VersionCache).getVersion().enableMultimeubleWithoutRoom) {
                    return false
                }
            }
            return true
        }
        return false
    }

    val isMultiConfigurationEditable: Boolean
        /** Returns whether or not multi configuration edition is enabled. */
        get() {
            val configuratorVisible: Boolean =
                (DataLayerManager.instance!!.getDataLayer(DataLayerType.VERSION) as VersionCache).isPoiiDisplayed
            if (!configuratorVisible) {
                return false
            }
            val singleConfiguration = getSingleConfiguration()
            val allConfigsSize = project.allConfigurations().size
            // Editable only with at least one configuration and at most one selected id, and not
            // when the sole configuration is the room.
            return (allConfigsSize != 1 || singleConfiguration == null || !singleConfiguration.isRoom) && allConfigsSize > 0 && selectedIds.size <= 1
        }

    /** Returns whether the project is saved for the user or already has basic configurations. */
    fun hasAnyConfigurations(): Boolean {
        return isSavedForUser || !project.basicConfigurations().isEmpty()
    }

    /** The session keeps no cart state, so the status is never shown. */
    fun cartStatus(): CartStatus = CartStatus.HIDDEN

    val multiSelectionButtonState: MultiselectButtonState
        get() {
            // The button appears only with more than one basic configuration; the selection API
            // then decides between enabled and disabled.
            return if (ModelConfiguration.isMultiSelectionEnabled && canMultiselect && project.basicConfigurations().size > 1
            ) {
                if (AppController.getApiClient().selection().isMultiSelectionActive()) {
                    MultiselectButtonState.ENABLED
                } else {
                    MultiselectButtonState.DISABLED
                }
            } else {
                MultiselectButtonState.HIDDEN
            }
        }

    val catalog: Catalog
        /**
         * Gets the [Catalog] entity from the current project.
         *
         * @return the Catalog entity in use in the Project or the one currently available if the
         * project doesn't have any Configuration
         */
        get() {
            val configurations = project.allConfigurations()
            return if (configurations.isEmpty()) {
                // With no configuration the catalog comes from the data layer; the double bang
                // throws if no catalog is available.
                DataLayerManager.instance!!.getCatalogs().findCatalog(false)!!
            } else configurations.iterator().next().requireCatalog()
        }

    fun getConfiguration(instanceId: Long): Configuration? {
        return project.getConfiguration(instanceId, true)
    }

    val selectedIds: List<Long>
        /** Returns the instance ids that are currently selected. */
        get() = selectedConfigurationIds.toList()

    val selectedConfigurations: List<Configuration>
        /** Return the list of currently selected configurations. */
        get() = selectedConfigurationIds.mapNotNull {
            getConfiguration(it)
        }

    val canMultiselect: Boolean
        /** Returns whether or not selecting multiple products at once is possible. */
        get() {
            val currentState = AppController.getApiClient().state.mode3d
            // Multi-selection also needs a room-free allowance, a capture display, a room
            // configuration or more than one basic configuration.
            return (DataLayerManager.instance!!.getDataLayer(DataLayerType.VERSION) as VersionCache).isMultimeubleEnabled
                    && ((DataLayerManager.instance!!.getDataLayer(DataLayerType.VERSION) as VersionCache).getVersion().enableMultimeubleWithoutRoom
                    || currentState.displayCapture()
                    || project.roomConfiguration(true) != null
                    || project.basicConfigurations().size > 1)
        }

    /**
     * Returns the configuration that is currently selected.
     *
     * @return the ongoing configuration. Will return null if no configuration is being edited :
     * either because none is selected or because multiselection is enabled.
     */
    fun getSingleConfiguration(): Configuration? {
        val selectedConfigurations = this.selectedConfigurations
        // first case: there is only one configuration selected
        return if (selectedConfigurations.size == 1) {
            // An explicit single selection wins over the project-wide fallbacks below.
            selectedConfigurations[0]
        } else if (selectedConfigurations.size > 1) {
            // multiple configurations are selected, no single one available.
            null
        } else if (project.allConfigurations().size == 1) {
            // if there is only one configuration in the project, we can configure it individually
            val configuration = project.allConfigurations().iterator().next()
            // A lone configuration that cannot be displayed yields null rather than being edited.
            return if (configuration.canBeDisplayed()) {
                configuration
            } else {
                null
            }
        } else if (project.environment().type() == EnvironmentType.ROOM_3D && project.environment()
                .room()
                .isVisible
        ) {
            // The Room is the only configuration visible in the Project
            return project.environment().room().configuration()
        } else {
            // None of the previous conditions were respected. There is no configuration available either because multiple are selected or none.
            null
        }
    }

    /**
     * Returns which configurator mode should be used.
     *
     * @return which configurator should be used.
     */
    fun configuratorMode(
        forceDisplayModelsWithoutSubs: Boolean = true,
        forceConsiderSerpentsAsSubs: Boolean = true,
    ): ConfiguratorMode {
        // There are no configuration selected. No configurator can be used.
        val selectedConfigurations =
            getSelectedConfigurations(forceDisplayModelsWithoutSubs, forceConsiderSerpentsAsSubs)
        // With both flags at their default of true the selection holds at most one configuration,
        // so the multi-configuration branch is not reached.
        if (selectedConfigurations.isEmpty()) {
            return ConfiguratorMode.NONE
        }

        // There are more than one configurations selected. We can only use the in app configurator if all
        // configurations have at least one target in common and if the in app configurator feature is enabled.
        if (selectedConfigurations.size != 1) {
            // In app configurator is not enabled even though more than one configuration is selected.
            if (!ModelConfiguration.isConfiguratorInAppConfigEnabled) {
                // Reaching multiple selections without in-app configuration is treated as a broken
                // state, not as NONE.
                throw IllegalStateException("Cannot configure multiple products without in app configuration enabled.")
            }

            // We find all the common targets among the selected configurations and returns a in app
            // configuration mode if such targets are found. Otherwise we return no configuration mode.
            val commonTargets = ConfigurationTargets.commonTargetsOf(
                selectedConfigurations,
                forceDisplayModelsWithoutSubs,
                forceConsiderSerpentsAsSubs,
                false
            )
            // Multiple configurations use IN_APP only if they share at least one target; otherwise
            // NONE.
            return if (commonTargets.isNotEmpty()) ConfiguratorMode.IN_APP else ConfiguratorMode.NONE
        }

        // There is one single configuration selected.
        val configuration = selectedConfigurations.first()
        val configurableTargets = configuration.targets.allOverridableTargets(
            forceDisplayModelsWithoutSubs,
            forceConsiderSerpentsAsSubs
        )
        var mode =
            // The configuration does not have any targets. We cannot use any configurator and then return NONE.
            if (configurableTargets.isEmpty()) {
                ConfiguratorMode.NONE
            }
            // Modular furnitures always use the POIC mode. Otherwise the IN_APP mode is used when the
            // in app configuration is enabled, and the POIC mode when it is not.
            else if (configuration.furniture()?.isModular == true) {
                ConfiguratorMode.POIC
            } else if (ModelConfiguration.isConfiguratorInAppConfigEnabled) {
                ConfiguratorMode.IN_APP
            } else {
                ConfiguratorMode.POIC
            }

        // When the POIC mode is intended, at least one target must be usable: either not for shades,
        // or for shades whose parent modifiable has anchors. Otherwise no configurator is used.
        if (mode == ConfiguratorMode.POIC) {
            // Shade targets count only when the modifiable at their main instance's parent id has
            // "anchor" models; any other target counts at once.
            val hasUsableTarget = configurableTargets.any { configurableTarget ->
                val target = configurableTarget as ConfigurableTarget
                if (target.isForShades) {
                    val parentModifiable = configuration
                        .modifiableForInstanceId(
                            target.mainInstance().location().parentId,
                            false
                        )
                    parentModifiable != null && parentModifiable.models("anchor").isNotEmpty()
                } else {
                    true
                }
            }
            if (!hasUsableTarget) {
                mode = ConfiguratorMode.NONE
            }
        }
        return mode
    }

    /**
     * Reads the controller's current session, not this instance, so it can differ from this
     * session's own selection.
     */
    val currentConfigurations: List<Configuration>
        /** Returns the currently selected configurations of the controller's current session. */
        get() = AppController.getApiClient().state.currentState.getSingleConfiguration()
            ?.let { listOf(it) }
            ?: AppController.getApiClient().state
                .currentState.selectedConfigurations

    fun getSelectedConfigurations(
        forceShadeChangeOnSinglesOrMultiSelection: Boolean,
        forceConsiderSelectionAsRoom: Boolean
    ): List<Configuration> {
        // Both inner branches return directly, so the outer parentheses add nothing to the result.
        return (if (forceShadeChangeOnSinglesOrMultiSelection) {
            // The first flag wins: at most the single configuration is returned, whatever the
            // second flag says.
            return listOfNotNull(getSingleConfiguration())
        } else {
            return if (forceConsiderSelectionAsRoom) {
                if (ModelConfiguration.isShadeChangeOnMultiselectionEnabled && ModelConfiguration.isConfiguratorInAppConfigEnabled) {
                    // If there is already a selection of configurations, we consider it first
                    val preselectedConfigurations =
                        if (selectedConfigurationIds.isNotEmpty()) {
                            selectedConfigurations
                        } else {
                            // Else we consider the single configuration, or the basic configurations
                            getSingleConfiguration()?.let { listOf(it) }
                                ?: project.basicConfigurations().toList()
                        }

                    // Any modular furniture in the candidates limits the result to the single
                    // configuration.
                    val containsSavedFurniture =
                        preselectedConfigurations.any { it.furniture().isModular }

                    if (containsSavedFurniture) {
                        listOfNotNull(getSingleConfiguration())
                    } else {
                        preselectedConfigurations
                    }
                } else {
                    listOfNotNull(getSingleConfiguration())
                }
            } else emptyList()
        })
    }

    /**
     * Prepares the target session to remove the configurations with the given ids from the
     * current project.
     */
    fun prepareRemoval(target: ConfigurationSession, idsToRemove: List<Long>) {
        // An empty id list is rejected before the target is touched.
        require(!idsToRemove.isEmpty()) {
            "You must at least specify one configuration id to remove !"
        }
        // The target project is cleared first, so a missing id throws with the target already
        // emptied and partly filled.
        target.project.clear(true)
        target.isFresh = false
        for (idToRemove in idsToRemove) {
            val confToRemove = getConfiguration(idToRemove)
                ?: throw IllegalStateException(
                    "The configuration to remove is not in the current project"
                )
            target.configurationsToRemove.add(confToRemove)
        }
        // The change kind is set last, only once every id has been resolved.
        target.changeType = ChangeKind.REMOVE_CONFIGURATIONS
    }

    /**
     * Reset the session info to default values. This allows the same instance of configuration
     * session to be used to configure a new project. **See [isFresh]**
     */
    fun reset(keepRoomConfig: Boolean) {
        changeType = ChangeKind.IDLE
        selectedConfigurationIds.clear()
        configurationsToRemove.clear()
        pendingIds.clear()
        // Clearing the project obeys keepRoomConfig; all selection and pending lists are emptied
        // whatever its value.
        project.clear(keepRoomConfig)
        isFresh = true
    }

    /**
     * Creates a new instance of ConfigurationSession with a copy of the project, the selected
     * configurations, the freshness flag, the change kind, the 3D mode and the configurations to
     * remove. However, the list of pending ids are not kept.
     *
     * @return a new independent instance of the configuration session.
     */
    fun duplicate(): ConfigurationSession {
        val session = ConfigurationSession()
        this.copyInto(session)
        return session
    }

    /**
     * Copies the project, selected configurations, freshness, change kind, 3D mode and
     * configurations to remove into the target [ConfigurationSession], and clears its pending ids.
     *
     * @param target : the config session to modify to match the others attributes.
     */
    fun copyInto(target: ConfigurationSession) {
        // The project is copied into the target's existing instance, since project is a val and
        // cannot be replaced.
        project.copyIn(target.project)
        target.selectedConfigurationIds.clear()
        target.selectedConfigurationIds.addAll(selectedConfigurationIds)
        target.isFresh = isFresh
        target.changeType = changeType
        target.mode3d = mode3d
        target.configurationsToRemove.clear()
        target.configurationsToRemove.addAll(configurationsToRemove)
        // Pending ids are never carried over, so a copy starts with nothing to save.
        target.pendingIds.clear()
    }

    /**
     * Replace all the configurations and modifiables of the session by the one in the new
     * project, which is used as a base.
     */
    fun replaceProject(newProject: Project) {
        // The direction is reversed from copyInto: newProject is copied into this session's
        // project.
        newProject.copyIn(project)
    }

    /**
     * Applies the current config session to the given config session depending on the current
     * ChangeKind.
     *
     * @param target : the config session whose project, modifiables and additional fields are
     * updated, according to the type of operation that occurred.
     * @param keepConfigurations : whether or not the configurations of the target session should
     * be kept as they are.
     */
    fun applyChangesTo(target: ConfigurationSession, keepConfigurations: Boolean) {
        // Pending ids and mode3d are cleared before anything else, so target.mode3d always ends
        // null below.
        this.pendingIds.clear()
        this.mode3d = null

        // Keeping configurations turns a clean load into a removal, so the target project is not
        // replaced wholesale.
        if (this.changeType.isClean && keepConfigurations) {
            this.changeType = ChangeKind.REMOVE_CONFIGURATIONS
        }

        if (this.changeType.isClean) {
            // The entire project is replaced by the current session
            copyInto(target)
            // A clean change copies everything, including the cleared pending ids and mode3d, and
            // stops here.
            return
        }
        if (this.changeType.changesFurnitures) {
            // Configurations are added on top of the target state
            if (this.changeType.isAdditive && !keepConfigurations) {
                target.project.addConfigurations(this.project.basicConfigurations())

                val roomConfiguration = this.project.roomConfiguration(true)
                if (roomConfiguration != null) {
                    target.project.addConfiguration(roomConfiguration)
                    // A hidden room in this session stays hidden in the target.
                    if (this.project.hasHiddenRoomConfiguration()) {
                        target.project.hideRoomConfiguration()
                    }
                }
            }

            // Configurations are removed or replaced on top of the target state
            if (this.changeType.isNegative) {
                for (conf in this.configurationsToRemove) {
                    target.project.removeConfiguration(conf.instanceId())
                }
            }
        } // Capture is overriden or configurator has been used with environment change
        else if (!keepConfigurations) {
            // The environment type is copied before its data, so the matching capture or draft
            // store is updated.
            target.project.environment().setType(this.project.environment().type())

            // Transfers the capture and white page changes to the target session
            when (this.project.environment().type()) {
                EnvironmentType.USER_CAPTURE -> // The current session contains new captures that are added to the target session ones
                    target.project.environment().userCaptures()
                        .merge(this.project.environment().userCaptures().all())

                EnvironmentType.WHITEPAGE_CAPTURE -> // The selected capture of the current session is merged into the target session captures
                    target.project.environment().whitePageCaptures()
                        .merge(this.project.environment().whitePageCaptures().capture())

                EnvironmentType.WHITEPAGE_DRAFT -> // The white page draft is replaced by the one in the current session
                    this.project.environment().whitePageDraft()
                        .copyIn(target.project.environment().whitePageDraft())

                else -> {}
            }
        }
        // This is null after the reset at the top of this method.
        target.mode3d = this.mode3d
        target.isFresh = this.isFresh
    }

    val isSavedForUser: Boolean
        /** @return true if the project is saved for the user */
        get() = project.isSavedForUser

    val hasSingleFurnitureWithUrl: Boolean
        get() = project.basicConfigurations().size == 1 && project.basicConfigurations()
            .first().let {
                it.hasFurniture() && it.furniture().hasUrl()
            }
}
