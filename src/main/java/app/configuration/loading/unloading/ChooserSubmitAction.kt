package app.configuration.loading.unloading

import app.dorraren.ConfiguratorController
import com.talrerel.osmose.core.model.objects.runtime.DorraRenItem
import com.talrerel.osmose.core.model.objects.server.BasePart

/**
 * Defers the part-displayed callback, keeping the arguments until the action is invoked.
 */
class ChooserSubmitAction(
    private val owner: ConfiguratorModel,
    private val presenter: ConfiguratorController,
    private val configurationId: Long,
    private val parts: List<BasePart<*>>,
    private val item: DorraRenItem?
) : () -> Unit {
    /**
     * Reports the parts of the configuration as displayed, for the chooser item they came from.
     */
    override fun invoke() {
        owner.onPartDisplayed(presenter, configurationId, parts, item)
    }
}
