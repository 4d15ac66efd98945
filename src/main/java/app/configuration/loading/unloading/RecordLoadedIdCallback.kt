/*
 * When the load completes, the part id is added to the session's pendingIds.
 */
package app.configuration.loading.unloading

import app.command.ModelUtils
import app.configurator.ConfigurationSession

class RecordLoadedIdCallback(private val state: ConfigurationSession, private val partId: Long) : ModelUtils.Callback {
    override fun onComplete() {
        state.pendingIds.add(partId)
    }
}
