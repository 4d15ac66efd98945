package app.listener

import com.talrerel.osmose.core.model.objects.runtime.Configuration

/**
 * Listener to receive event on a [Configuration] state change.
 */
interface ConfigurationToggleListener {
    /**
     * bookmarked gives the new state.
     */
    fun onConfigurationToggled(configuration: Configuration?, bookmarked: Boolean)
}
