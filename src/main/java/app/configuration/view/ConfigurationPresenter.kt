/*
 * Declares a configuration screen contract. Its ConfigurationState holds the configuration
 * identifier, the parametric information, the selected description tab items, the target
 * configuration and a modified flag. Because the state is Serializable, it can be saved and
 * restored. isConfigured depends only on whether a configuration is set.
 */
package app.configuration.view

import app.cart.adapter.FurnitureDescAdapter.DescriptionTabItem
import app.controller.NavigationScreen
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.ParametricInformation
import java.io.Serializable

/** Configuration displaying. */
interface ConfigurationPresenter : NavigationScreen {
    fun refresh()

    val state: ConfigurationState

    fun addItem(item: Any?)

    fun removeItem(item: Any?)

    fun clear()

    fun setQuantity(quantity: Int)

    fun setParametricInformation(position: Long, parametricInformation: ParametricInformation?)

    /** The current state of the configuration presenter. */
    class ConfigurationState : Serializable {
        var configurationId: Long? = null
        var parametricInformation: ParametricInformation? = null
        // This is one fixed list instance; callers change its contents instead of replacing it.
        val selections = ArrayList<DescriptionTabItem>()
        /** Target [Configuration]. */
        var configuration: Configuration? = null

        var modified: Boolean = false

        /** @return `true` when [configuration] is not null. */
        val isConfigured: Boolean
            get() = configuration != null
    }
}
