package app.dorraren

import app.configurator.ConfigurationSession
import app.configurator.SceneController
import app.configuration.loading.unloading.DialogManager
import app.view.ActionListener
import app.view.LifecycleView
import com.talrerel.osmose.core.model.enums.enums_3d.Mode3d

/**
 * What the application asks of the configurator (AppController.apiClient).
 */
interface ConfiguratorControllerContract : ActionListener {

    /** How the configurator panel shows in the settings. */
    enum class PanelVisibility {
        HIDDEN, DISABLED, ENABLED
    }

    /** Keys of the configurator state kept across a screen's saved state. */
    enum class ConfiguratorFlag

    fun sceneController(): SceneController

    /** The scene state: the 3D mode and the current session. */
    val state: SceneController

    /** The part chooser. */
    val chooserPage: DorraRen

    val dialogManager: DialogManager

    fun currentState(): ConfigurationSession

    fun dorraRen(): DorraRen

    fun switchMode3d(mode3d: Mode3d)

    fun openConfigurator(session: ConfigurationSession)

    fun openConfiguratorWithMode(mode3d: Mode3d, session: ConfigurationSession)

    fun isActive(): Boolean

    fun isAvailable(): Boolean

    fun isArEnabled(): Boolean

    fun getPanelVisibility(): PanelVisibility

    fun resetState()

    /** Registers a screen told when the configurator's 3D view starts and stops. */
    fun addListener(listener: LifecycleView)

    fun removeListener(listener: LifecycleView)
}
