package app.configuration.loading.unloading

import app.dorraren.ConfiguratorController
import com.talrerel.osmose.core.model.objects.runtime.DorraRenItem

/**
 * Defers the part-displayed callback, keeping the arguments until the action is invoked.
 */
class ChooserSubmitAction(
    private val owner: ConfiguratorModel,
    private val presenter: ConfiguratorController,
    private val delayMillis: Long,
    private val choosers: List<@JvmSuppressWildcards DorraRenItem>,
    private val item: DorraRenItem
) : () -> Unit {
    /**
     * The delay is passed on as given; this class does not wait.
     */
    override fun invoke() {
        owner.onPartDisplayed(presenter, delayMillis, choosers, item)
    }
}
