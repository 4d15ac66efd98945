package app.listener

import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.SenderFormResult

/**
 * Provider of [SenderFormResult] data.
 */
interface SenderFormProvider {
    /**
     * @return The [SenderFormResult] instance with user data.
     */
    val formResult: SenderFormResult?

    /**
     * Clear all widget values.
     */
    fun clear()

    /**
     * Called once a configuration has been saved from the form.
     */
    fun onConfigurationSaved(configuration: Configuration?)
}
