package app.listener

import com.talrerel.osmose.core.model.objects.runtime.Configuration

/**
 * Listener to receive click event on a [Configuration].
 */
interface ConfigurationSelectListener {
    /**
     * Position of the selected configuration in its list.
     */
    fun onConfigurationSelected(
        configuration: Configuration?,
        position: Int
    )
}
