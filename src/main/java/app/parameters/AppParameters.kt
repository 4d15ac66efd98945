/*
 * Keeps the app's preference defaults and helpers in one singleton. As a ParameterProvider it
 * returns a fixed default for each known key by type. Its other methods read and write through
 * AppPreferences.instance. The six keys in screenIds control screen visibility, and store mode
 * rewrites them together. The stored visualization mode is checked against the modes
 * AppPreferences reports as available, and doubles are stored as floats. A key missing from a read
 * function's table makes that function throw IllegalArgumentException.
 */
package app.parameters

import android.content.Context
import android.util.TypedValue
import app.preferences.AppPreferences
import app.preferences.ParameterProvider
import com.talrerel.osmose.android.activities.splashscreen.SplashScreenActivity
import com.talrerel.osmose.android.jcbordelet.R
import com.talrerel.osmose.core.model.configuration.ModelConfiguration
import com.talrerel.osmose.core.model.configuration.VersionConfiguration
import com.talrerel.osmose.core.model.enums.enums_3d.Mode3d

object AppParameters : ParameterProvider {

    /* The default value of DOWNLOAD_ALL_SWITCH comes from R.bool.splaschscreen_download_all_default_state */

    /* Screens */

    /**
     * Keys of the boolean preferences telling whether each screen is displayed.
     */
    val screenIds = listOf(
        "CATALOG_SCREEN_CATEGORY_ID",
        "CATALOG_SCREEN_FURNITURES_ID",
        "CONFIGURATOR_SCREEN_ID",
        "FURNITURE_SCREEN_VISUALIZE_ID",
        "HOME_SCREEN_CATALOG_ID",
        "HOME_SCREEN_VIDEO_ID"
    )

    /** The screen keys, as the Java listeners read them. */
    @JvmField
    val keys: List<String> = screenIds

    fun isScreenDisplayed(context: Context, pScreenId: String): Boolean {
        return AppPreferences.instance.getBoolean(context, pScreenId)
    }

    /**
     * Stops at the first screen key that reads true, and returns false only when all six keys read
     * false.
     */
    fun hasAnyScreenDisplayed(context: Context): Boolean {
        screenIds.forEach { screenId ->
            if (isScreenDisplayed(context, screenId)) {
                return true
            }
        }
        return false
    }

    @JvmStatic
    fun setScreenDisplayed(context: Context, pScreenId: String) {
        AppPreferences.instance.setBoolean(context, pScreenId, false)
    }

    /**
     * Writes the same value to all six keys in screenIds and leaves every other flag untouched.
     */
    fun setAllScreensDisplayed(context: Context, value: Boolean) {

        for (screenId in AppParameters.screenIds)
            AppPreferences.instance.setBoolean(context, screenId, value)
    }

    /**
     * Enabling store mode hides every screen and then turns the home video screen back on. The
     * video write must come after setAllScreensDisplayed, or that call would reset it to false.
     * Disabling store mode only clears STORE_MODE and leaves the screen flags as they were.
     */
    fun setStoreMode(context: Context, value: Boolean) {
        AppPreferences.instance.setBoolean(context, "STORE_MODE", value)
        if (value) {
            setAllScreensDisplayed(context, false)
            AppPreferences.instance.setBoolean(context, "HOME_SCREEN_VIDEO_ID", true)
        }
    }

    /**
     * If the list of available modes is non-empty and lacks the stored mode, the first available
     * mode is returned instead. For example, a stored mode absent from [A, B] yields A. An empty
     * list keeps the stored mode.
     */
    fun getVisualizationMode(context: Context): Mode3d {
        val appPreferences = AppPreferences.instance
        var visualizationMode = Mode3d.fromValue(appPreferences.getString(context, "VISUALIZATION_MODE"))
        appPreferences.getAvailableModes(context).takeIf { it.isNotEmpty() && !it.contains(visualizationMode) }?.let { visualizationMode = it[0] }
        return visualizationMode
    }

    /**
     * Stores the 3D mode chosen in the settings; getVisualizationMode reads it back.
     */
    fun set3dMode(context: Context, mode: Mode3d) {
        // The mode is stored as serverValue, the form that Mode3d.fromValue parses back and that
        // readString uses for the VISUALIZATION_MODE default.
        AppPreferences.instance.setString(context, "VISUALIZATION_MODE", mode.serverValue())
    }

    /**
     * Each screen key defaults to displayed, but all screens default to hidden when
     * ModelConfiguration.isScreenshotGenerator is set. Any key not listed throws.
     */
    override fun readBoolean(context: Context, key: String): Boolean = when (key) {
        "STORE_MODE" -> false
        "DOWNLOAD_ALL_SWITCH" -> context.resources.getBoolean(R.bool.splaschscreen_download_all_default_state)
        "NEVER_DISPLAY_AUTO_HELP_IN_AR" -> false
        "AR_CORE_COMPATIBILITY_POPUP" -> false
        "CLOSE_BIG_LOADING" -> false
        "ANTIALIAS_ACTIVATION" -> false
        in screenIds -> !ModelConfiguration.isScreenshotGenerator
        "ANALYTICS_STATE" -> true
        "CRASH_REPORTING_STATE" -> true
        "CONFIGURATOR_SCRIPTS_DETAILED_REPORTS" -> false
        "RALRALIX_OUTPUT_TRANSPARENT" -> false
        "DEEP_LINK_RECEIVED" -> false
        else -> throw IllegalArgumentException("Invalid app parameter key : $key")
    }

    /**
     * Every string default is empty except VISUALIZATION_MODE, which is the VersionConfiguration
     * mode in its server form.
     */
    override fun readString(context: Context, key: String): String = when (key) {
        "LAST_LAST_NAME" -> ""
        "LAST_FIRST_NAME" -> ""
        "LAST_PHONE_NUMBER" -> ""
        "LAST_EMAIL" -> ""
        "LAST_COMPANY" -> ""
        "LAST_ADDRESS_STREET" -> ""
        "LAST_ADDRESS_ZIPCODE" -> ""
        "LAST_ADDRESS_CITY" -> ""
        "LAST_STORE_NAME" -> ""
        "LAST_STORE_MANAGER_NAME" -> ""
        "DOWNLOAD_MODE_ID" -> ""
        "EXTERNAL_TOKEN_ID" -> ""
        "LAST_DRIVE_ACCOUNT" -> ""
        "ECOLIX_LOGIN" -> ""
        "ECOLIX_PASSWORD" -> ""
        "ECOLIX_STORE_CODE" -> ""
        "VISUALIZATION_MODE" -> VersionConfiguration.VISUALIZATION_MODE.serverValue()
        "DEEP_LINK_URI" -> ""
        else -> throw IllegalArgumentException("Invalid app parameter key : $key")
    }

    override fun readInt(context: Context, key: String): Int = when (key) {
        "FILTER_ORDER" -> 6
        "LAST_SELECTED_STORE" -> 0
        "RALRALIX_VIEW_ANGLE_VERTICAL" -> 30
        "RALRALIX_VIEW_ANGLE_HORIZONTAL" -> 0
        "RALRALIX_FOV_FACTOR" -> 2
        "RALRALIX_OUTPUT_WIDTH" -> 0
        "RALRALIX_OUTPUT_HEIGHT" -> 0
        else -> {
            throw IllegalArgumentException("Invalid app parameter key : $key")
        }
    }

    override fun readFloat(context: Context, key: String): Float = when (key) {
        "CONFIGURATOR_INITIAL_ZOOM" -> {
            val value = TypedValue()
            // Passing true as resolveRefs follows resource references, so the TypedValue holds the
            // final value before it is read as a float.
            context.resources.getValue(R.fraction.inn_configurator_camera_position_factor, value, true)
            value.float
        }
        "TRANSLATION_FILTER_DCUTOFF" -> 7f
        "TRANSLATION_FILTER_MINCUTOFF" -> 50f
        "TRANSLATION_FILTER_BETA" -> 0.005f
        "ROTATION_FILTER_DCUTOFF" -> 1.5f
        "ROTATION_FILTER_MINCUTOFF" -> 50f
        "ROTATION_FILTER_BETA" -> 0.01f
        "LAST_ROOM_SURFACE" -> 0f
        else -> throw IllegalArgumentException("Invalid app parameter key : $key")
    }

    /**
     * A null mode deletes the DOWNLOAD_MODE_ID entry instead of storing a value; otherwise the
     * name of the enum constant is stored.
     */
    fun setDownloadMode(context: Context, mode: SplashScreenActivity.SplashscreenDownloadMode?) {
        if (mode != null) {
            AppPreferences.instance.setString(context, "DOWNLOAD_MODE_ID", mode.name)
        } else {
            AppPreferences.instance.remove(context, "DOWNLOAD_MODE_ID")
        }
    }

    @JvmStatic
    fun setDoubleSetting(context: Context, value: Double, pSettingKey: String) {
        // The store holds floats, so precision is lost: 0.1 is saved as 0.1f, and getDoubleSetting
        // then returns 0.10000000149011612.
        AppPreferences.instance.setFloat(context, pSettingKey, value.toFloat())
    }

    @JvmStatic
    fun getDoubleSetting(context: Context, pSettingKey: String): Double =
        AppPreferences.instance.getFloat(context, pSettingKey).toDouble()

}
