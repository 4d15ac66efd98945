/*
 * Declares everything the application can ask of the configurator: its scene state, part chooser,
 * dialogs, session and 3D mode, the screens it informs, and the renderer's image settings. Many
 * members are defaults that forward to one abstract member. The five ConfigPointView getters all
 * return configPointController(), and getAppModel, getViewerState and currentMode return state.
 * isReady follows isAvailable, isRunning follows isActive, and assembly reads the project of
 * currentState(). So an implementation supplies only the abstract members and gets the aliases
 * with them.
 */
package app.dorraren

import app.configuration.ConfigPointView
import app.configuration.ConfiguratorPresenter
import app.configurator.ConfigurationSession
import app.configurator.SceneController
import app.configuration.loading.unloading.ArConfiguratorController
import app.configuration.loading.unloading.DialogManager
import app.configuration.loading.unloading.VisibilityController
import app.view.ActionListener
import app.view.ConfigurationView
import app.view.LifecycleView
import com.talrerel.osmose.core.model.enums.enums_3d.Mode3d
import com.talrerel.osmose.core.model.objects.runtime.Project
import com.talrerel.osmose.core.model.objects.server.Accessory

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

    /**
     * Declared apart from state and with no default, so whether both return the same controller is
     * up to the implementation.
     */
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

    /** Registers a screen told of the configurator's actions (photo, white page...). */
    fun addActionListener(listener: ActionListener)

    fun removeActionListener(listener: ActionListener)

    fun attachView(view: ConfigurationView)

    fun detachView(view: ConfigurationView)

    /** True while the configurator's 3D view can take results (photos, edits). */
    fun isReady(): Boolean = isAvailable()

    /** True while the configurator runs; stored settings are sent to it only then. */
    fun isRunning(): Boolean = isActive()

    /** Sends the stored contrast, luminosity and saturation settings to the renderer. */
    fun applyContrast()

    fun applyLuminosity()

    fun applySaturation()

    /**
     * Each change callback calls the matching apply method, so overriding applyContrast,
     * applyLuminosity or applySaturation also changes what the callback does.
     */
    fun onContrastChanged() = applyContrast()

    fun onLuminosityChanged() = applyLuminosity()

    fun onSaturationChanged() = applySaturation()

    /** The project assembled in the scene. */
    fun assembly(): Project = currentState().project

    /** The scene state: its 3D mode, AR tracking and orientation. */
    fun getAppModel(): SceneController = state

    fun getViewerState(): SceneController = state

    fun currentMode(): SceneController = state

    /** The presenter of the configuration screen: config points, toolbox, selection and shade categories. */
    fun configPointController(): ConfigPointView

    fun toolboxController(): ConfigPointView = configPointController()

    fun getToolboxManager(): ConfigPointView = configPointController()

    fun getCategoryHandler(): ConfigPointView = configPointController()

    /**
     * This property has a getter and no backing field, so every read calls configPointController()
     * again.
     */
    val selectionPresenter: ConfigPointView
        get() = configPointController()

    /**
     * Unlike the config point getters above, the selection has its own presenter type and no
     * default.
     */
    fun selection(): ConfiguratorPresenter

    /** Builds the part chooser's requests for config points. */
    fun choosers(): TargetLoaderFactory

    /** The AR view's state: camera use, tracking and distance feedback. */
    val arState: ArConfiguratorController

    /** Shows and hides the configurator's controls (its menu). */
    fun getControlsController(): VisibilityController

    /** Adds the accessory chosen in the accessory chooser (removes it when [remove]). */
    fun setAccessory(accessory: Accessory, remove: Boolean, openChooser: Boolean)

    /** Takes the configurator's screenshots and keeps the last one. */
    val screenshotManager: ScreenshotController
}
