/*
 * Wraps AppCompatTextView so that text passes through a placeholder-substitution and optional
 * link-building step before it is shown, with tints kept for the background and compound
 * drawables. applyAttributes reads the XML flags and font, then sets the current text again so
 * that setText applies those flags. The tint fields are stored first and then pushed through the
 * overridden setBackground and setCompoundDrawables, which wrap each drawable through
 * ViewUtils.tintDrawable. While the superclass constructor runs, the Kotlin fields are not yet
 * initialized, so the replace and linkify flags are false and any text set then goes straight to
 * the superclass.
 */
package com.talrerel.osmose.android.util.views

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.style.URLSpan
import android.text.util.Linkify
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.text.util.LinkifyCompat
import app.catalog.actions.CatalogText
import app.catalog.actions.ClickableLinkSpan
import app.catalog.actions.ResourceHelper
import app.catalog.actions.ViewUtils
import app.showcase.ButtonStyleable
import com.talrerel.osmose.android.jcbordelet.R
import java.io.File

class TalrerelTextView : AppCompatTextView, ButtonStyleable {

    /**
     * Without an AttributeSet, applyAttributes takes its else branch, so linkify, pixel sizing and
     * all placeholder flags are off.
     */
    constructor(context: Context) : super(context) {
        applyAttributes(null)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        applyAttributes(attrs)
    }

    private val TEXT_PLACEHOLDER_APP_NAME = "[APPLICATION]"
    private val TEXT_PLACEHOLDER_COMPANY_NAME = "[COMPANY]"
    private val TEXT_PLACEHOLDER_SITE_ENDPOINT = "SITE_ENDPOINT"
    private val TEXT_PLACEHOLDER_WEBSITE_LINK = "WEBSITE_LINK"

    /**
     * Backing field for [setBackgroundTint].
     */
    private var backgroundTintList: ColorStateList? = null

    /**
     * Backing field for [setDrawableTint].
     */
    private var drawableTint: ColorStateList? = null

    /**
     * Whether text sizes are given in pixels.
     */
    var sizeInPixels = false

    private var replaceAppName = false
    private var replaceCompanyName = false
    private var replaceSiteEndpoint = false
    private var replaceWebsiteLink = false
    private var linkify = false

    /**
     * Called from both constructors after the property initializers have reset the flags to false.
     * It must end by setting the text again, because text set earlier skipped replacement.
     */
    fun applyAttributes(attrs: AttributeSet?) {
        ViewUtils.applyCustomSideDrawables(this, attrs)
        ViewUtils.initButtonStyle(this, attrs)

        val textFlags: Int

        if (attrs != null) {
            // Read under their names: aapt can't give them the ids of StyleableIds.attrsSenary.
            val a = context.obtainStyledAttributes(
                attrs,
                intArrayOf(R.attr.linkify, R.attr.sizeInPixels, R.attr.textFlags)
            )
            // Attribute indices: 0 linkify, 1 size in pixels, 2 text flags.
            linkify = a.getBoolean(0, false)
            sizeInPixels =
                a.getBoolean(1, false)
            // An absent textFlags attribute defaults to 0, which turns off every placeholder
            // replacement below.
            textFlags = a.getInt(2, 0)
            a.recycle()
        } else {
            linkify = false
            sizeInPixels = false
            textFlags = 0
        }

        // Bit flags selecting which placeholders get replaced.
        replaceAppName =
            textFlags and 8 == 8
        replaceCompanyName =
            textFlags and 1 == 1
        replaceSiteEndpoint =
            textFlags and 2 == 2
        replaceWebsiteLink =
            textFlags and 4 == 4

        // Font loading is skipped in the layout editor. A null typeface from ResourceHelper keeps
        // whatever typeface the view already has.
        if (!isInEditMode) {
            val typeface =
                ResourceHelper.getTypeface(context, attrs, this.resources.getString(R.string.font_general))
            if (typeface != null) {
                this.setTypeface(typeface)
            }
        }

        // Reset the text to apply the changes we just made.
        text = getText()
    }

    override fun handleAttributes(attrs: AttributeSet?): Boolean {
        return ViewUtils.isTextColorDefault(this)
    }

    /**
     * Sets the compound drawables of this view from drawable resources.
     */
    fun setCompoundDrawableRes(
        @DrawableRes start: Int,
        @DrawableRes top: Int,
        @DrawableRes end: Int,
        @DrawableRes bottom: Int
    ) {
        // Goes through the overridden setCompoundDrawables below, so the current drawableTint is
        // applied to all four resources.
        this.setCompoundDrawablesWithIntrinsicBounds(
            ViewUtils.getDrawableOrNull(context, start),
            ViewUtils.getDrawableOrNull(context, top),
            ViewUtils.getDrawableOrNull(context, end),
            ViewUtils.getDrawableOrNull(context, bottom)
        )
    }

    /**
     * Sets the drawable of this view to the passed [drawable], with the [backgroundTintList].
     */
    override fun setBackground(drawable: Drawable?) {
        super.setBackground(
            ViewUtils.tintDrawable(drawable, backgroundTintList, false)
        )
    }

    /**
     * A null tint is stored but the background is not set again. The drawable already shown keeps
     * its old tint until setBackground is next called.
     */
    override fun setBackgroundTint(tint: ColorStateList?) {
        backgroundTintList = tint
        if (tint != null) {
            ViewUtils.setBackgroundPreservingPadding(this, background)
        }
    }

    /**
     * Each side is tinted with drawableTint and set as absolute drawables, then set again as
     * relative start/top/end/bottom drawables.
     */
    override fun setCompoundDrawables(
        left: Drawable?,
        top: Drawable?,
        right: Drawable?,
        bottom: Drawable?
    ) {
        val l = ViewUtils.tintDrawable(left, drawableTint, true)
        val t = ViewUtils.tintDrawable(top, drawableTint, true)
        val r = ViewUtils.tintDrawable(right, drawableTint, true)
        val b = ViewUtils.tintDrawable(bottom, drawableTint, true)
        super.setCompoundDrawables(l, t, r, b)

        // Api-sensitive call for RTL.
        try {
            when
            (layoutDirection) {
                View.LAYOUT_DIRECTION_LTR ->
                    setCompoundDrawablesRelative(l, t, r, b)
                // In RTL layout the right drawable is passed as start and the left as end, so the
                // right one stays on the right.
                View.LAYOUT_DIRECTION_RTL ->
                    setCompoundDrawablesRelative(r, t, l, b)
                else -> setCompoundDrawablesRelative(l, t, r, b)
            }
        } catch (e: NoSuchMethodError) {
            // If the direction-dependent call throws NoSuchMethodError, the plain left-as-start
            // order is tried once more, and a second NoSuchMethodError is swallowed.
            try {
                setCompoundDrawablesRelative(l, t, r, b)
            } catch (e: NoSuchMethodError) {
            }
        }
    }

    override fun setDrawableTint(tint: ColorStateList?) {
        drawableTint = tint
        // The drawables are passed back through setCompoundDrawables so the new tint is
        // applied to each.
        val drawables = compoundDrawables
        // compoundDrawables returns left, top, right, bottom, matching the parameter order of
        // setCompoundDrawables.
        setCompoundDrawables(
            drawables[0],
            drawables[1],
            drawables[2],
            drawables[3]
        )
        refreshDrawableState()
    }

    /**
     * Typefaces are cached in ResourceHelper.fontCache by absolute path, so each file is read by
     * Typeface.createFromFile only once. A null or missing file leaves the current typeface
     * unchanged.
     */
    fun setFont(fontFile: File?) {
        var typeface: Typeface? = null
        if (fontFile != null && fontFile.exists()) {
            // Reuse a cached font.
            typeface = ResourceHelper.fontCache[fontFile.absolutePath]
            // Load the font if not found.
            if (typeface == null) {
                typeface = Typeface.createFromFile(fontFile)
                ResourceHelper.fontCache[fontFile.absolutePath] = typeface
            }
        }
        if (typeface != null) {
            this.setTypeface(typeface)
        }
    }

    /**
     * Unlike the File overload, a font that cannot be loaded resets the view to Typeface.DEFAULT.
     */
    fun setFont(fontName: String?) {
        val typeface = ResourceHelper.loadTypeface(context, fontName)
        if (typeface != null) {
            this.setTypeface(typeface)
        } else {
            this.setTypeface(Typeface.DEFAULT)
        }
    }

    /**
     * Replacement runs first on the plain string, then linkify works on the result. When no
     * placeholder matched, the original CharSequence is kept, so spans it already carries are not
     * lost by toString.
     */
    override fun setText(text: CharSequence?, type: TextView.BufferType) {
        var textToSet: CharSequence? = text
        if (text != null) {
            if (!isInEditMode) {
                var hasReplaced = false

                var newText = text.toString()
                // Placeholders are replaced in a fixed order: app name, company name, site
                // endpoint, website link. A value inserted by an earlier step can therefore still
                // be matched by a later placeholder.
                if (replaceAppName && newText.contains(TEXT_PLACEHOLDER_APP_NAME)) {
                    val appName = resources.getString(R.string.app_name)
                    newText = newText.replace(TEXT_PLACEHOLDER_APP_NAME, appName)
                    hasReplaced = true
                }
                if (replaceCompanyName && newText.contains(TEXT_PLACEHOLDER_COMPANY_NAME)) {
                    val companyName =
                        resources.getString(R.string.terms_of_use_company_name)
                    newText = newText.replace(TEXT_PLACEHOLDER_COMPANY_NAME, companyName)
                    hasReplaced = true
                }
                // The site endpoint is a fixed string in the code, while the other three values
                // come from string resources.
                if (replaceSiteEndpoint && newText.contains(TEXT_PLACEHOLDER_SITE_ENDPOINT)) {
                    newText =
                        newText.replace(
                            TEXT_PLACEHOLDER_SITE_ENDPOINT,
                            "https://portal.example"
                        )
                    hasReplaced = true
                }
                if (replaceWebsiteLink && newText.contains(TEXT_PLACEHOLDER_WEBSITE_LINK)) {
                    val websiteLink = context.getString(R.string.about_website_link)
                    newText = newText.replace(TEXT_PLACEHOLDER_WEBSITE_LINK, websiteLink)
                    hasReplaced = true
                }

                // Save the replacement.
                if (hasReplaced) {
                    textToSet = newText
                }
            }

            // linkify is cleared while the linkified text is built and set, so a nested call to
            // this method in that span takes the plain branch. It is set back to true afterwards.
            if (linkify) {
                linkify = false

                // Newlines become br tags before HTML parsing so that line breaks in the source
                // survive it.
                val parsedText = CatalogText.parseHtml(
                    CatalogText.replaceNewlinesWithBr(textToSet.toString())
                )

                // Keep the URL spans of the source text.
                val existingSpans =
                    parsedText.getSpans(0, parsedText.length, URLSpan::class.java)

                // Linkify the source
                val newText = SpannableString(parsedText)

                val linkified = LinkifyCompat.addLinks(newText, Linkify.EMAIL_ADDRESSES)
                // hasContent is true if addLinks found at least one e-mail address or the parsed
                // HTML already had URL spans.
                val hasContent = linkified || existingSpans.isNotEmpty()
                // Add previous spans to source.
                for (spans in existingSpans) {
                    val end = parsedText.getSpanEnd(spans)
                    val start = parsedText.getSpanStart(spans)
                    // The URL spans read from parsedText are set again on the copy after addLinks,
                    // so they sit next to the e-mail links with their original ranges.
                    newText.setSpan(spans, start, end, 0)
                }
                for (urlSpan in
                newText.getSpans(0, newText.length, URLSpan::class.java)) {
                    val url = urlSpan.url
                    // Any URL span whose URL contains mailto: is replaced over the same range by a
                    // ClickableLinkSpan that receives the address without the prefix. All other
                    // URL spans are kept.
                    if (url.contains("mailto:")) { // Replace e-mail links with a clickable span.
                        val email = urlSpan.url.removePrefix("mailto:")
                        newText.setSpan(
                            ClickableLinkSpan(email),
                            newText.getSpanStart(urlSpan),
                            newText.getSpanEnd(urlSpan),
                            0
                        )
                        newText.removeSpan(urlSpan)
                    }
                }

                super.setText(newText, type)

                // Make the links clickable.
                if (hasContent) {
                    isSaveEnabled = false
                    movementMethod = LinkMovementMethod.getInstance()
                }
                linkify = true
            } else {
                super.setText(textToSet, type)
            }
        } else {
            super.setText(textToSet, type)
        }
    }

    /**
     * With sizeInPixels set, a value of 14 means 14 px. Otherwise it goes to the default overload,
     * which reads 14 as scaled pixels.
     */
    override fun setTextSize(size: Float) {
        if (sizeInPixels) {
            super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size)
        } else {
            super.setTextSize(size)
        }
    }

    /**
     * A null color is ignored rather than clearing the text color.
     */
    override fun setTopColor(topColor: ColorStateList?) {
        if (topColor != null) {
            setTextColor(topColor)
        }
    }
}
