/*
 * Stores app settings in one SharedPreferences file and supplies a default for each key it
 * accepts. Callers must run init first, because every read and write goes through the lateinit
 * preferences. Each typed getter passes a per-type LruCache a loader that reads the stored value,
 * using the matching defaultX method as the fallback. Setters call that same defaultX to reject
 * unknown keys, write with apply(), then drop the key from the cache. Keys not handled locally go
 * to fallbackProvider, and with no provider they throw IllegalArgumentException.
 */
package app.preferences

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import android.util.TypedValue
import app.tween.TrackballController.Quality as CameraSensibility
import app.ui.editor.EditorScene.Quality as RendererQuality
import app.screenshot.option.OverlayModeOptions
import app.screenshot.option.ScreenshotDimensionOptions
import app.targets.loader.DateFormats
import app.util.LruCache
import com.talrerel.osmose.android.jcbordelet.R
import com.talrerel.osmose.core.model.configuration.ModelConfiguration
import com.talrerel.osmose.core.model.enums.enums_3d.Mode3d
import com.talrerel.osmose.core.model.objects.server.Catalog
import java.util.Date
import java.util.concurrent.ExecutionException

@SuppressLint("CommitPrefEdits")
object AppPreferences {
    lateinit var preferences: SharedPreferences
    /**
     * Consulted by the defaultX methods for keys they do not handle themselves; while this is
     * null, such keys throw IllegalArgumentException.
     */
    var fallbackProvider: ParameterProvider? = null
    lateinit var defaultCurrency: String
    /**
     * Returned by defaultInt for CONFIGURATION_MAX_COUNT, so that default is whatever this holds
     * when defaultInt runs, or 0 if it was never assigned.
     */
    var configurationMaxCount: Int = 0

    /** Opens the app's default shared preferences and sets the provider of the other defaults. */
    fun init(context: Context, provider: ParameterProvider?) {
        // Must run before any other member touches preferences, since reading a lateinit property
        // before assignment throws UninitializedPropertyAccessException.
        preferences = context.getSharedPreferences(context.packageName + "_preferences", Context.MODE_PRIVATE)
        fallbackProvider = provider
    }

    /** This object, for the callers that read it as an instance. */
    @JvmField
    val instance: AppPreferences = this

    /**
     * Gives Java callers a static getInstance() that returns this same object.
     */
    @JvmStatic
    fun getInstance(): AppPreferences = this

    private const val LAST_CACHE_UPDATE = "LAST_CACHE_UPDATE"
    private const val DOWNLOAD_SIZE_ID = "DOWNLOAD_SIZE_ID"
    private const val CONFIGURATOR_SCREENSHOT_OVERLAY = "CONFIGURATOR_SCREENSHOT_OVERLAY"
    private const val CONFIGURATOR_SCREENSHOT_DIMENSIONS = "CONFIGURATOR_SCREENSHOT_DIMENSIONS"
    private const val CAMERA_QUALITY = "CAMERA_QUALITY"
    private const val IS_AR_CORE_AVAILABLE = "IS_AR_CORE_AVAILABLE"
    private const val LOGIN = "LOGIN"
    private const val PASSWORD = "PASSWORD"
    private const val PROJECT_SORTING = "PROJECT_SORTING"
    private const val SATURATION_VALUE = "SATURATION_VALUE"
    private const val LUMINOSITY_VALUE = "LUMINOSITY_VALUE"
    private const val CONTRAST_VALUE = "CONTRAST_VALUE"
    private const val RENDERER_CAMERA_SENSIBILITY = "RENDERER_CAMERA_SENSIBILITY"
    private const val RENDERER_QUALITY = "RENDERER_QUALITY"
    private const val CATALOG_DEFAULT_CURRENCY = "CATALOG_DEFAULT_CURRENCY"
    private const val CATALOG_PRICE_DISPLAY = "CATALOG_PRICE_DISPLAY"
    private const val CONFIGURATION_MAX_COUNT = "CONFIGURATION_MAX_COUNT"
    private const val CATALOG_PRICE_COEFFICIENT_PREFIX = "CATALOG_PRICE_COEFFICIENT"
    private const val FULL_DOWNLOAD = "FULL_DOWNLOAD"

    /**
     * The default is evaluated before getBoolean runs, so a key with no default throws even when a
     * value is stored for it.
     */
    class BooleanLoader(private val key: String, private val context: Context) : () -> Boolean {
        override fun invoke(): Boolean {
            return AppPreferences.preferences.getBoolean(key, AppPreferences.defaultBoolean(context, key))
        }
    }

    /**
     * One cache per value type, each sized 100; the setters and remove drop keys from these after
     * writing.
     */
    private val booleanCache = LruCache<String, Boolean>(100)
    private val integerCache = LruCache<String, Int>(100)
    private val floatCache = LruCache<String, Float>(100)
    private val stringCache = LruCache<String, String>(100)
    val spareFloatCache = LruCache<String, Float?>(100)

    class FloatLoader(private val key: String, private val context: Context) : () -> Float {
        override fun invoke(): Float {
            return AppPreferences.preferences.getFloat(key, AppPreferences.defaultFloat(context, key))
        }
    }

    class IntLoader(private val key: String, private val context: Context) : () -> Int {
        override fun invoke(): Int {
            return AppPreferences.preferences.getInt(key, AppPreferences.defaultInt(context, key))
        }
    }

    class StringLoader(private val key: String, private val context: Context) : () -> String {
        override fun invoke(): String {
            val string = AppPreferences.preferences.getString(key, AppPreferences.defaultString(context, key))
            // The fallback is never null here, because defaultString throws rather than return
            // null.
            return string!!
        }
    }

    fun getAvailableModes(context: Context): List<Mode3d> {
        val modes = ArrayList<Mode3d>(2)
        modes.add(Mode3d.VIEWER)
        // AR and SERVER_DEFAULT are added only when not generating screenshots and
        // IS_AR_CORE_AVAILABLE reads true; its default is false, so with nothing stored the list
        // holds VIEWER alone.
        if (!ModelConfiguration.isScreenshotGenerator && getBoolean(context, IS_AR_CORE_AVAILABLE)) {
            modes.add(Mode3d.AR)
            modes.add(Mode3d.SERVER_DEFAULT)
        }
        return modes
    }

    fun getDefaultCurrencyKey(catalog: Catalog): String {
        return buildCatalogKey(catalog, CATALOG_DEFAULT_CURRENCY)
    }

    fun getPriceDisplayKey(catalog: Catalog): String {
        return buildCatalogKey(catalog, CATALOG_PRICE_DISPLAY)
    }

    fun buildCatalogKey(catalog: Catalog?, prefix: String): String {
        // Appends the catalog id to the prefix: CATALOG_PRICE_DISPLAY with id 42 gives
        // CATALOG_PRICE_DISPLAY42, and a null catalog gives CATALOG_PRICE_DISPLAY0.
        return StringBuilder(prefix).append(catalog?.id ?: 0L).toString()
    }

    fun defaultFloat(context: Context, key: String): Float {
        // Matches any key containing the prefix, such as those built with buildCatalogKey, so
        // every per-catalog coefficient defaults to 1.0.
        if (key.contains(CATALOG_PRICE_COEFFICIENT_PREFIX)) {
            return 1.0f
        }
        when (key) {
            CONTRAST_VALUE -> {
                val typedValue = TypedValue()
                // Resolves the fraction resource, following references, and reads it as a float;
                // the luminosity and saturation branches below do the same with their own
                // resources.
                context.resources.getValue(R.fraction.inn_contrast_default_value, typedValue, true)
                return typedValue.float
            }
            LUMINOSITY_VALUE -> {
                val typedValue2 = TypedValue()
                context.resources.getValue(R.fraction.inn_luminosity_default_value, typedValue2, true)
                return typedValue2.float
            }
            SATURATION_VALUE -> {
                val typedValue3 = TypedValue()
                context.resources.getValue(R.fraction.inn_saturation_default_value, typedValue3, true)
                return typedValue3.float
            }
        }
        // Keys not matched above go to the provider; with no provider set, any other key is
        // rejected here.
        val provider = fallbackProvider ?: throw IllegalArgumentException("Invalid app parameter key")
        return provider.readFloat(context, key)
    }

    fun defaultInt(context: Context, key: String): Int {
        when (key) {
            // Enum defaults are ints equal to the constant's ordinal, so reordering those enums
            // changes what stored ints mean.
            RENDERER_QUALITY -> return RendererQuality.HIGH.ordinal
            CAMERA_QUALITY -> return context.resources.getInteger(R.integer.inn_default_camera_quality)
            PROJECT_SORTING -> return SortingDefaults.defaultSorting.ordinal
            RENDERER_CAMERA_SENSIBILITY -> return CameraSensibility.MEDIUM.ordinal
            CONFIGURATION_MAX_COUNT -> return configurationMaxCount
        }
        val provider = fallbackProvider ?: throw IllegalArgumentException("Invalid app parameter key")
        return provider.readInt(context, key)
    }

    fun defaultBoolean(context: Context, key: String): Boolean {
        if (key == FULL_DOWNLOAD || key == IS_AR_CORE_AVAILABLE) {
            return false
        }
        // Per-catalog keys are matched by substring: a key from getDefaultCurrencyKey defaults to
        // false, and one from getPriceDisplayKey defaults to true.
        if (key.contains(CATALOG_DEFAULT_CURRENCY)) {
            return false
        }
        if (key.contains(CATALOG_PRICE_DISPLAY)) {
            return true
        }
        val provider = fallbackProvider ?: throw IllegalArgumentException("Invalid app parameter key")
        return provider.readBoolean(context, key)
    }

    fun defaultString(context: Context, key: String): String {
        when (key) {
            // Screenshot overlay and dimension defaults are the stringId of the option currently
            // resolved for this context.
            CONFIGURATOR_SCREENSHOT_OVERLAY -> return OverlayModeOptions.resolveCurrent(context).stringId
            CONFIGURATOR_SCREENSHOT_DIMENSIONS -> return ScreenshotDimensionOptions.resolveCurrent(context).stringId
        }
        // A null from the provider and a missing provider both end in the same
        // IllegalArgumentException below.
        val str = fallbackProvider?.readString(context, key)
        if (str != null) {
            return str
        }
        throw IllegalArgumentException("Invalid app parameter key")
    }

    fun getBoolean(context: Context, key: String): Boolean {
        try {
            // An ExecutionException from the cache is rethrown as IllegalArgumentException with
            // the cause kept; getInt, getFloat and getString follow the same pattern.
            return booleanCache.getOrLoad(key, BooleanLoader(key, context))
        } catch (e: ExecutionException) {
            throw IllegalArgumentException("Error during boolean retrieving", e)
        }
    }

    fun getInt(context: Context, key: String): Int {
        try {
            return integerCache.getOrLoad(key, IntLoader(key, context))
        } catch (e: ExecutionException) {
            throw IllegalArgumentException("Error during integer retrieving", e)
        }
    }

    fun getFloat(context: Context, key: String): Float {
        try {
            return floatCache.getOrLoad(key, FloatLoader(key, context))
        } catch (e: ExecutionException) {
            throw IllegalArgumentException("Error during float retrieving", e)
        }
    }

    fun setFloat(context: Context, key: String, value: Float) {
        // Rejects keys that have no default value
        defaultFloat(context, key)
        // Validation runs before the edit, so a rejected key leaves both storage and cache
        // untouched.
        val editor = preferences.edit()
        editor.putFloat(key, value)
        editor.apply()
        // Dropping the cached entry keeps a later getFloat from returning the value cached before
        // this write.
        floatCache.remove(key)
    }

    fun getString(context: Context, key: String): String {
        try {
            return stringCache.getOrLoad(key, StringLoader(key, context))
        } catch (e: ExecutionException) {
            throw IllegalArgumentException("Error during string retrieving", e)
        }
    }

    fun setString(context: Context, key: String, value: String) {
        // Rejects keys that have no default value
        defaultString(context, key)
        val editor = preferences.edit()
        editor.putString(key, value)
        editor.apply()
        stringCache.remove(key)
    }

    /**
     * Deletes the stored value, so the next read returns the default again.
     */
    fun remove(context: Context, key: String) {
        preferences.edit().remove(key).apply()
        // The key is cleared from all four typed caches because it could have been read through
        // any of the getters.
        booleanCache.remove(key)
        integerCache.remove(key)
        floatCache.remove(key)
        stringCache.remove(key)
    }

    fun setBoolean(context: Context, key: String, value: Boolean) {
        // Rejects keys that have no default value
        defaultBoolean(context, key)
        val editor = preferences.edit()
        editor.putBoolean(key, value)
        editor.apply()
        booleanCache.remove(key)
    }

    fun setInt(context: Context, key: String, value: Int) {
        // Rejects keys that have no default value
        defaultInt(context, key)
        val editor = preferences.edit()
        editor.putInt(key, value)
        editor.apply()
        integerCache.remove(key)
    }

    fun setLastCacheUpdate(lastCacheUpdate: Date?) {
        val editor = preferences.edit()
        // A null date deletes the stored timestamp rather than writing an empty value.
        if (lastCacheUpdate == null) {
            editor.remove(LAST_CACHE_UPDATE)
        } else {
            editor.putString(LAST_CACHE_UPDATE, DateFormats.formatDbDate(lastCacheUpdate))
        }
        editor.apply()
    }

    fun setDownloadSizeId(id: Long) {
        val editor = preferences.edit()
        editor.putLong(DOWNLOAD_SIZE_ID, id)
        editor.apply()
    }

    fun clearCredentials() {
        // Both removals go through one editor, so a single apply() clears login and password
        // together.
        val editor = preferences.edit()
        editor.remove(LOGIN)
        editor.remove(PASSWORD)
        editor.apply()
    }

    fun getLogin(): String? {
        val login = preferences.getString(LOGIN, null)
        // An empty stored login is reported as null, so callers see no login whether it was never
        // stored or was stored empty.
        return if (login == null || login.isNotEmpty()) login else null
    }

    fun getPassword(): String? {
        val password = preferences.getString(PASSWORD, null)
        // As with getLogin, an empty stored password comes back as null.
        return if (password == null || password.isNotEmpty()) password else null
    }
}
