package app.listener

import com.talrerel.osmose.core.model.objects.runtime.configuration.ConfigurableTarget

/**
 * Listener to receive event on [ConfigurableTarget] selection.
 */
interface ConfigurableTargetListener {
    /**
     * Any kind of configurable target is accepted.
     */
    fun onTargetClicked(target: ConfigurableTarget<*>?, position: Int)
}
