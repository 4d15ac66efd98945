/*
 * Produces display strings from catalog data and prepares server text for TextViews. A non-empty
 * short name is preferred; otherwise a name that is too long is cut to a length set in resources.
 * Newlines, escaped or real, become <br/> tags before HTML parsing, and a span base class
 * recolours links.
 */
package app.catalog.actions

import android.content.Context
import android.os.Build
import android.text.Html
import android.text.Spanned
import android.text.TextPaint
import android.text.style.ClickableSpan
import com.talrerel.osmose.android.jcbordelet.R
import com.talrerel.osmose.core.model.objects.server.Catalog
import com.talrerel.osmose.core.model.objects.server.Category
import java.util.regex.Pattern

object CatalogText {

    @JvmStatic
    fun getCatalogDisplayName(context: Context, catalog: Catalog): String {
        return chooseShortName(context, catalog.name, catalog.shortName)
    }

    @JvmStatic
    fun getCategoryDisplayName(context: Context, category: Category): String {
        return chooseShortName(context, category.name, category.shortName)
    }

    @JvmStatic
    fun chooseShortName(context: Context, name: String?, shortName: String?): String {
        if (shortName != null && shortName.isNotEmpty()) {
            return shortName
        }
        if (name == null || name.isEmpty()) {
            return ""
        }
        var s = name
        val maxSize = context.getResources().getInteger(R.integer.short_name_max_length)
        if (s.length > maxSize) {
            val firstBlank = s.indexOf(" ")
            // With a limit of 10, "Kitchen Units Deluxe" (first blank at 7) becomes "Kitchen",
            // while "Wardrobes-and-more" (no blank, index -1) becomes "Wardrobes-". A blank at
            // index 0 or past the limit also gives the plain cut.
            s = if (1 > firstBlank || maxSize < firstBlank) {
                s.substring(0, minOf(maxSize, s.length))
            } else {
                s.substring(0, firstBlank)
            }
        }
        return s
    }

    @JvmStatic
    fun replaceNewlinesWithBr(original: String): String {
        var formatted = original
        // The escaped backslash-n form is tested first, and when it is present any real newlines
        // in the same string are left as they are.
        if (original.contains("\\n")) {
            formatted = Pattern.compile("\\\\n").matcher(original).replaceAll("<br/>")
        } else if (original.contains("\n")) {
            formatted = Pattern.compile("\n").matcher(original).replaceAll("<br/>")
        }
        return formatted
    }

    @JvmStatic
    fun parseHtml(source: String): Spanned {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Html.fromHtml(source, Html.FROM_HTML_MODE_LEGACY)
        } else {
            Html.fromHtml(source)
        }
    }

    abstract class ColoredClickableSpan(private val color: Int) : ClickableSpan() {
        override fun updateDrawState(ds: TextPaint) {
            // super runs first so the standard link styling is kept and only the colour changes.
            super.updateDrawState(ds)
            ds.setColor(this.color)
        }
    }
}
