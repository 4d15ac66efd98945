/*
 * Groups process-wide resource helpers that share state only through the object's fields.
 * memoryScale is computed once, when the object is first used. Fonts loaded by getTypeface and
 * loadTypeface stay in fontCache for the life of the process. The other helpers are stateless
 * wrappers over Context resources and assets, plus one that writes a catalog-scoped price
 * coefficient into AppPreferences and evicts its cached entry.
 */
package app.catalog.actions

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Typeface
import android.os.Build
import android.util.AttributeSet
import android.util.TypedValue
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.annotation.RawRes
import com.talrerel.osmose.android.jcbordelet.R
import app.preferences.AppPreferences
import com.google.common.base.Charsets
import com.talrerel.osmose.core.model.objects.server.Catalog
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.math.BigDecimal
import java.util.HashMap
import org.apache.commons.io.FileUtils

object ResourceHelper {

    /** The flavour key (R.string.flavor_key), read once per process by getCachedFlavor. */
    @JvmField
    var cachedFlavor: String? = null

    /**
     * Factor to apply to the assets sizes, depending on the java runtime max memory:
     * 0.6 for devices with at most 16 Mb,
     * 0.8 for devices with at most 24 Mb,
     * 1.0 for the others
     */
    @JvmField
    val memoryScale: Float = run {
        // Bytes are divided down to whole megabytes, truncating; e.g. a 20 MB limit gives 20,
        // which selects 0.8f, and 256 selects 1.0f.
        val maximumMemory = (Runtime.getRuntime().maxMemory() / 1024 / 1024).toInt()
        if (maximumMemory <= 16)
            0.6f
        else if (maximumMemory <= 24)
            0.8f
        else
            1.0f
    }

    /**
     * Converts a value in the given [TypedValue] unit (e.g. COMPLEX_UNIT_DIP) to pixels for the
     * context's display metrics.
     */
    fun toPixels(context: Context, unit: Int, value: Number): Float =
        TypedValue.applyDimension(unit, value.toFloat(), context.resources.displayMetrics)

    /**
     * Copies an asset into the app's files directory and returns the copy, or null on failure.
     */
    @JvmStatic
    @Suppress("TooGenericExceptionCaught", "SwallowedException")
    fun copyAssetToFile(context: Context, assetsPath: String): File? {
        // Copies keep the asset's relative path under filesDir/assets; e.g. "fonts/a.ttf" becomes
        // filesDir/assets/fonts/a.ttf, and an existing copy is overwritten.
        val realPath = File(context.filesDir, "assets")
        // Null results come from three cases: the assets folder cannot be created, opening or
        // copying throws IOException, or the file is absent afterwards.
        if (realPath.exists() || realPath.mkdirs()) {
            val assetFile = File(realPath, assetsPath)
            val assetInputStream: InputStream
            try {
                assetInputStream = context.assets.open(assetsPath)
                FileUtils.copyInputStreamToFile(assetInputStream, assetFile)
            } catch (error: IOException) {
                return null
            }
            if (assetFile.exists()) return assetFile
        }
        return null
    }

    @JvmStatic
    @SuppressLint("NewApi")
    @ColorInt
    fun getColorCompat(context: Context, colorId: Int): Int = when {
        // Context.getColor exists from API 23; older releases fall back to the Resources method.
        Build.VERSION.SDK_INT >= 23 -> context.getColor(colorId)
        else -> context.resources.getColor(colorId)
    }

    @JvmField
    val fontCache: HashMap<String, Typeface> = hashMapOf()

    @JvmStatic
    fun getTypeface(context: Context, attrs: AttributeSet?, typefacePath: String?): Typeface? {
        // A typeface string set in the layout attributes, read at index 2 of the View styleable,
        // overrides the typefacePath argument. recycle() returns the TypedArray for reuse.
        var fontResult = typefacePath
        if (attrs != null) {
            val attributesSet =
                context.obtainStyledAttributes(attrs, R.styleable.View)
            val typefaceFromAttrs = attributesSet.getString(2)
            if (typefaceFromAttrs != null)
                fontResult = typefaceFromAttrs
            attributesSet.recycle()
        }
        return loadTypeface(context, fontResult)
    }

    @JvmStatic
    fun loadTypeface(context: Context, fontPath: String?): Typeface? {
        // A null or empty path yields null without touching the cache.
        if (fontPath == null || fontPath.isEmpty())
            return null
        // Paths resolve under assets/fonts/, and each distinct path creates its Typeface once, so
        // later views share that instance.
        var cachedItem = fontCache[fontPath]
        if (cachedItem == null) {
            cachedItem = Typeface.createFromAsset(context.assets, "fonts/$fontPath")
            fontCache[fontPath] = cachedItem!!
        }
        return cachedItem
    }

    @JvmStatic
    fun setTextFromRawResource(textView: TextView, @RawRes rawResourceId: Int) {
        // The text is cleared first, so a zero id leaves the view empty.
        textView.text = ""
        if (rawResourceId != 0) {
            val rawTextInputStream: InputStream =
                textView.resources.openRawResource(rawResourceId)
            rawTextInputStream.use {
                // The whole resource is read as UTF-8, and both streams are closed by use. The
                // text is set through post, so it is applied on the view's UI thread.
                val rawText = rawTextInputStream.bufferedReader(Charsets.UTF_8).use { it.readText() }
                textView.post { textView.text = rawText }
            }
        }
    }

    @JvmStatic
    fun storePriceCoefficient(context: Context, catalog: Catalog, coefficient: BigDecimal?) {
        // The key is scoped to the catalog. A null coefficient removes the key instead of writing
        // a value, and commit() writes synchronously.
        val key = AppPreferences.buildCatalogKey(catalog, "CATALOG_PRICE_COEFFICIENT")
        val coefficientFloat = coefficient?.toFloat()

        AppPreferences.defaultFloat(context, key)
        AppPreferences.preferences.edit().apply {
            if (coefficientFloat != null) {
                putFloat(key, coefficientFloat)
            } else {
                remove(key)
            }
            commit()
        }
        // The key is also removed from spareFloatCache, from both its access order and its values.
        AppPreferences.spareFloatCache.accessOrder.remove(key)
        AppPreferences.spareFloatCache.values.remove(key)
    }
}
