package app.project.edit

import app.dorraren.ConfiguratorController
import app.dorraren.ConfiguratorControllerContract
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.DorraRenItem
import com.talrerel.osmose.core.model.objects.server.BasePart
import com.talrerel.osmose.core.model.utils.parts.AutoApplyMode
import java.io.Serializable

/**
 * Data to add a [BasePart] to a configuration.
 * The original state of the [.config] is saved in [.originalConfig]; the configuration must exist in the current project.
 */
class PartAddingData
/** Create a fully working empty part adding request.  */
    (controller: ConfiguratorControllerContract, configurationId: Long) : Serializable {
    val originalConfig: Configuration
    val config: Configuration

    /** Item being replaced/selected. Optional.  */
    var part: BasePart<*>? = null

    /** Final item chosen.  */
    var chooserItem: DorraRenItem? = null

    /** Callbacks to execution.  */
    var callbacks: Array<Runnable>? = null

    /** How the part is automatically applied.  */
    var autoApplyMode: AutoApplyMode = AutoApplyMode.DEFAULT

    init {
        // The controller is cast to ConfiguratorController, so any other implementation of the
        // contract fails here with a ClassCastException. A missing configuration throws instead of
        // producing a request without a target.
        originalConfig = (controller as ConfiguratorController).currentState().project
            .getConfiguration(configurationId, true)
            ?: throw IllegalArgumentException("Trying to add a part on a configuration that does not exists in the current project")
        // The working copy is edited while originalConfig keeps the state to compare against or
        // restore.
        config = this.originalConfig.copy()
    }
}
