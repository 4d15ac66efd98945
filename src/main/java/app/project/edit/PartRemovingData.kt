package app.project.edit

import app.dorraren.ConfiguratorController
import app.dorraren.ConfiguratorControllerContract
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.DorraRenItem
import com.talrerel.osmose.core.model.objects.server.BasePart
import java.io.Serializable

/**
 * Describes a removal request; it holds the configuration as found and a working copy that the
 * removal is applied to.
 */
class PartRemovingData : Serializable {
    val originalConfig: Configuration
    val config: Configuration

    /** Item being replaced or removed.  */
    var part: BasePart<*>? = null

    var chooserItem: DorraRenItem? = null

    /** If `true`, remove all parts.  */
    var removeAll = false
    /**
     * Set by callers; this class never reads it.
     */
    var keepConfigurations = false

    /**
     * @param controller Opened controller containing the configuration to work with.
     * @param configurationId Targeted configuration, must be in the current project.
     */
    constructor(controller: ConfiguratorControllerContract, configurationId: Long) {
        // Same rules as for adding: the controller must be a ConfiguratorController and the
        // configuration must exist, otherwise an exception is thrown.
        originalConfig = (controller as ConfiguratorController).currentState().project.getConfiguration(configurationId, true)
            ?: throw IllegalArgumentException("Trying to remove a part on a configuration that does not exists in the current project")
        config = originalConfig.copy()
    }

    /**
     * @param partAddingData Part adding data whose configurations are reused.
     */
    constructor(partAddingData: PartAddingData) {
        // Both references are shared with the adding request rather than copied again, so edits
        // made through either object are seen by the other.
        originalConfig = partAddingData.originalConfig
        config = partAddingData.config
    }

    /** Database ids of parts removed.  */
    var ids: List<Long> = emptyList()
}
