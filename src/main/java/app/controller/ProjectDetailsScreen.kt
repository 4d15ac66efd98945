package app.controller

import app.configurator.ConfigurationSession
import app.view.ActionListener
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
    fun showSenderResult(formResult: SenderFormResult) {
        senderFormResult = formResult
    }

    /** Recap sender form result. */
    var senderFormResult: SenderFormResult?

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
    val displayMode: DetailsMode

    /** Configuration visibilities. */
    val configurationVisibilities: Map<Configuration, Boolean>

    /** Select [configuration]. */
    fun selectConfiguration(configuration: Configuration)

    /** Clear selection. */
    fun clearSelection()

    /** Get if a configuration is selected. */
    val isConfigurationSelected: Boolean

    /** Set [configuration] visibility. */
    fun setConfigurationSelected(configuration: Configuration, visible: Boolean)

    /** Details session. */
    val project: Project?

    /** Export current pdf under [file]. */
    fun exportFile(file: File?, origin: ActionListener.Action)

    /**
     * Recap screen attached to these details, or null if there is none.
     */
    val recapScreen: RecapScreen

    /** Hide recap fragment. */
    fun hideRecap()

    /** Set recap listener. */
    fun setRecapListener(listener: RecapListener) = addRecapListener(listener)

    /** Add recap listener; null only marks the screen ready. */
    fun addRecapListener(listener: RecapListener?)

    /** Remove recap listener. */
    fun removeRecapListener(listener: RecapListener)

    /**
     * Current selected configuration.
     */
    val configuration: Configuration?

    /**
     * If the details have been loaded for this screen.
     */
    val isLoaded: Boolean
}
