package app.controller

import app.configurator.ConfigurationSession
import app.view.Action
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.Project
import com.talrerel.osmose.core.model.objects.runtime.SenderFormResult
import java.io.File

/**
 * Project details screen, including the recap and export controls.
 */
interface ProjectDetailsScreen : NavigationScreen {
    /** Initialize the screen. */
    fun init()

    /** Display [session]. */
    fun showDetails(session: ConfigurationSession)

    /** Set [formResult] in case of recap closing. */
    fun showSenderResult(formResult: SenderFormResult)

    /** Recap sender form result. */
    val senderFormResult: SenderFormResult?

    /** Clear details. */
    fun clearDetails()

    /** Mode of the details. */
    enum class DetailsMode(private val displayBackButton: Boolean, private val displayList: Boolean, private val hasContent: Boolean) {
        // Flags are back button, list and content, in that order. Only EMPTY has no content.
        DETAILS_FROM_LIST(true, false, true),
        DETAILS_SINGLE(false, false, true),
        EMPTY(false, false, false),
        LIST(false, true, true);

        // Plain getters over the private constructor flags.
        fun displayBackButton(): Boolean = displayBackButton

        fun displayList(): Boolean = displayList

        fun hasContent(): Boolean = hasContent
    }

    /** Details mode. */
    fun getDisplayMode(): DetailsMode

    /** Configuration visibilities. */
    val configurationVisibilities: Map<Configuration, Boolean>

    /** Select [configuration]. */
    fun selectConfiguration(configuration: Configuration)

    /** Clear selection. */
    fun clearSelection()

    /** Get if a configuration is selected. */
    fun isConfigurationSelected(): Boolean

    /** Set [configuration] visibility. */
    fun setConfigurationSelected(configuration: Configuration, visible: Boolean)

    /** Details session. */
    val project: Project?

    /** Export current pdf under [file]. */
    fun exportFile(file: File, action: Action)

    /**
     * Recap screen attached to these details, or null if there is none.
     */
    fun getRecapScreen(): RecapScreen?

    /** Hide recap fragment. */
    fun hideRecap()

    /** Set recap listener. */
    fun setRecapListener(listener: RecapListener)

    /** Add recap listener. */
    fun addRecapListener(listener: RecapListener)

    /**
     * Current selected configuration.
     */
    fun getConfiguration(): Configuration?

    /**
     * If the details have been loaded for this screen.
     */
    fun isLoaded(): Boolean
}
