/*
 * Collects stateless Android view helpers for button styling, show and hide animations, resizing,
 * measuring and text updates. Button styling runs from initButtonStyle, which reads XML attributes
 * into a ButtonConfig, to applyButtonStyle. That method picks per-style colours and stroke, builds
 * a GradientDrawable, shapes its corners with applyCornerRadius and installs it with
 * setBackgroundPreservingPadding. The slide, collapse, expand and animated-text helpers first call
 * cancelAnimations, then size the view with measureViewSize and move or resize it through
 * ViewAnimators or animateSize, which chains fadeOutViews and fadeInViews around the resize. The
 * only state they share lives on the views: the layout params that animateSize rewrites and
 * restores, visibility, alpha, and a ViewAnimators stored as a tag that cancelPendingAnimation
 * stops.
 */
package app.catalog.actions

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.TimeInterpolator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.InsetDrawable
import android.os.Looper
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.view.ViewTreeObserver
import android.view.animation.DecelerateInterpolator
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.graphics.drawable.DrawableWrapper
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.graphics.drawable.WrappedDrawable
import androidx.core.view.ViewCompat
import app.cache.ipc.StyleableIds
import app.showcase.ButtonStyleable
import app.configurator3.getFlavorString
import com.google.android.material.snackbar.Snackbar
import com.talrerel.osmose.android.jcbordelet.R
import java.io.Serializable

/**
 * Holds no fields: every helper works on the views and configs passed in, so callers share only
 * the state stored on those views.
 */
object ViewUtils {

    /**
     * Helper class used for the [ViewUtils.applyButtonStyle] function
     * @property backgroundTint [ColorStateList] of the view background
     * @property drawableTint [ColorStateList] of the view's drawable
     * @property cornerFlags [Int] combination of side flags (1 top left, 2 top right, 4 bottom left, 8 bottom right) to set which corners of the background are rounded. All when 0
     * @property cornerRadius [Int] rounded background radius, overrides the default if set to value > -1
     * @property clearPadding [Boolean] remove padding from view if true
     * @property hasStroke [Boolean] should the background have a stroke
     * @property strokeColor [ColorStateList] color of the stroke, overrides the default value if set to not null
     * @property strokeWidth [Int] width of the stroke, overrides the default value if set to value > -1
     * @property viewStyle [ButtonStyleable.ButtonStyle] for the view
     * @property shapeStyle [ButtonStyleable.ButtonShape] for the view
     * @property useInsets [Boolean] to use insets or not to apply the rounded background
     * @property useTopColor [Boolean] to use the differentiated top color of the button
     * @property topColor [ColorStateList] of the button top layer
     */
    class ButtonConfig : Serializable {
        var backgroundTint: ColorStateList? = null
        var drawableTint: ColorStateList? = null
        /**
         * Bit sum of the corner flags: 3 rounds both top corners, 12 both bottom ones and 5 the
         * left side; 0 is read as all four, not none.
         */
        var cornerFlags: Int = 0
        /**
         * A value of 0 is a real override and gives square corners even for a ROUNDED shape; only
         * -1 or less falls back to the shape's radius.
         */
        var cornerRadius: Int = -1
        var clearPadding: Boolean = false
        var strokeColor: ColorStateList? = null
        /**
         * Setting 0 replaces the style's width, and since applyButtonStyle draws a stroke only for
         * a width above 0, that removes the stroke.
         */
        var strokeWidth: Int = -1
        /**
         * Left null, applyButtonStyle still builds a new GradientDrawable, because null differs
         * from NO_OVERRIDE, but no style colours are chosen, so the grey fallback tint is used
         * unless backgroundTint is set.
         */
        var viewStyle: ButtonStyleable.ButtonStyle? = null
        var shapeStyle: ButtonStyleable.ButtonShape? = null
        /**
         * Each named style in applyButtonStyle overwrites this, so a caller's value survives only
         * with NO_OVERRIDE or a null style.
         */
        var topColor: ColorStateList? = null
        /**
         * False here, so a config built in code, as setButtonStyle does, gets no stroke;
         * initButtonStyle sets it from the attributes when it has any.
         */
        var hasStroke: Boolean = false
        var useInsets: Boolean = false
        /**
         * While true, applyButtonStyle uses topColor as the drawable tint when none is given and
         * lets the view handle its top colour.
         */
        var useTopColor: Boolean = true
    }

    /**
     * Stops what may be moving the view: the tagged ViewAnimators through cancelPendingAnimation,
     * a view Animation, the ViewPropertyAnimator and, for a ViewGroup, the property animator of
     * its first child only; other children keep running. Slide, collapse, expand and
     * setTextWithAnimation call it before starting their own animation.
     */
    fun cancelAnimations(view: View): Unit {
        cancelPendingAnimation(view)
        if (view.getAnimation() != null) {
            view.getAnimation().cancel()
        }
        view.animate().cancel()
        // Casting a plain View throws ClassCastException, which is caught below, so a non-group
        // stops after the view's own animators.
        try {
            val vg = view as ViewGroup
            val child = vg.getChildAt(0)
            if (child != null) {
                child.animate().cancel()
                val mc = vg.getChildAt(0)
                if (mc != null && mc.animate() != null) {
                    mc.animate().cancel()
                }
            }
        } catch (e: ClassCastException) {
            // the view is not a ViewGroup
        }
    }

    /**
     * Does nothing for a null view; otherwise asks the InputMethodManager to hide the soft
     * keyboard of the window the view is attached to, using the view's window token.
     */
    @JvmStatic
    fun hideKeyboard(view: View?): Unit {
        if (view == null) {
            return
        }
        (view.getContext().getSystemService("input_method") as InputMethodManager).hideSoftInputFromWindow(view.getWindowToken(), 2)
    }

    /**
     * Rounds the chosen corners of a GradientDrawable, looking through appcompat and core wrappers
     * to reach it; a null drawable or any other drawable type is left unchanged. The drawable is
     * changed in place, so every view sharing that instance sees the new corners.
     */
    @SuppressLint("RestrictedApi")
    fun applyCornerRadius(d: Drawable?, radius: Float, top_left: Boolean, top_right: Boolean, bottom_left: Boolean, bottom_right: Boolean): Unit {
        if (d == null) { return }
        // Recurses into the wrapped drawable, so a wrapper around a wrapper still reaches the
        // GradientDrawable.
        if (d is DrawableWrapper) {
            applyCornerRadius((d as DrawableWrapper).getWrappedDrawable(), radius, top_left, top_right, bottom_left, bottom_right)
            return
        }
        if (d is WrappedDrawable) {
            applyCornerRadius((d as WrappedDrawable).getWrappedDrawable(), radius, top_left, top_right, bottom_left, bottom_right)
            return
        }
        if (d is GradientDrawable) {
            // setCornerRadii takes x/y pairs clockwise from top-left: top-left, top-right,
            // bottom-right, bottom-left. Radius 12 with only the two top flags gives
            // [12,12,12,12,0,0,0,0].
            d.setCornerRadii(floatArrayOf(if (top_left) radius else 0f, if (top_left) radius else 0f,
                    if (top_right) radius else 0f, if (top_right) radius else 0f,
                    if (bottom_right) radius else 0f, if (bottom_right) radius else 0f,
                    if (bottom_left) radius else 0f, if (bottom_left) radius else 0f))
            return
        }
    }

    /**
     * Rounds the corners of the view's current background in place, with the rules of
     * applyCornerRadius, then hands the same drawable back to the view.
     */
    fun setBackgroundCornerRadius(view: View, radius: Float, top_left: Boolean, top_right: Boolean, bottom_left: Boolean, bottom_right: Boolean): Unit {
        val d = view.getBackground()
        applyCornerRadius(d, radius, top_left, top_right, bottom_left, bottom_right)
        view.setBackground(d)
    }

    /**
     * Goes through setBackgroundPreservingPadding, so the view's current padding is reapplied
     * after the background is removed.
     */
    @JvmStatic
    fun removeBackground(view: View): Unit {
        setBackgroundPreservingPadding(view, null)
    }

    /**
     * Undoes the rounded-corner clipping of a cell: it stops clipping to its outline, which goes
     * back to the background's.
     */
    @JvmStatic
    fun removeRounding(view: View): Unit {
        view.clipToOutline = false
        view.outlineProvider = ViewOutlineProvider.BACKGROUND
    }

    @JvmStatic
    fun clearBackgroundDelayed(view: View): Unit {
        // Posts the removal 500 ms later through the view; nothing cancels it, so a background set
        // in between is removed too.
        view.postDelayed({ setBackgroundPreservingPadding(view, null) }, 500L)
    }

    /**
     * Reads all four paddings before the swap and writes them back after, because
     * View.setBackground may replace the view's padding with the new drawable's own padding; left
     * and right are used, not relative start and end.
     */
    @JvmStatic
    fun setBackgroundPreservingPadding(view: View, background: Drawable?): Unit {
        val start = view.getPaddingLeft()
        val top = view.getPaddingTop()
        val end = view.getPaddingRight()
        val bottom = view.getPaddingBottom()
        view.setBackground(background)
        view.setPadding(start, top, end, bottom)
    }

    /**
     * Reads up to four side drawables from the attrsQuinary attributes (index 2 start, 3 top, 1
     * end, 0 bottom) and sets them as relative compound drawables at their intrinsic sizes.
     */
    @JvmStatic
    fun applyCustomSideDrawables(view: TextView, attrs: AttributeSet?): Unit {
        val a = view.getContext().obtainStyledAttributes(attrs, StyleableIds.attrsQuinary)
        var d_end: Drawable? = a.getDrawable(1)
        var d_bottom: Drawable? = a.getDrawable(0)
        var d_top: Drawable? = a.getDrawable(3)
        var d_start: Drawable? = a.getDrawable(2)
        // Applied only when at least one side was given, so a view with none keeps the compound
        // drawables it already has; otherwise the missing sides are cleared.
        if ((d_end != null) || (d_bottom != null) || (d_top != null) || (d_start != null)) {
            view.setCompoundDrawablesRelativeWithIntrinsicBounds(d_start, d_top, d_end, d_bottom)
        }
        // The TypedArray is recycled after the reads; every getDrawable call must come before
        // this.
        a.recycle()
    }

    /**
     * Reads the button style attributes of the view and applies them through [applyButtonStyle]
     */
    @JvmStatic
    fun initButtonStyle(view: ButtonStyleable, attrs: AttributeSet?): Unit {
        // Implementations of ButtonStyleable must be Views: this cast throws ClassCastException
        // otherwise, unlike applyButtonStyle, which just returns.
        val cxt = (view as View).getContext()
        val config = ButtonConfig()
        // Defaults used when attrs is null: no style override and the default shape, with every
        // other config field at its ButtonConfig default.
        var styleIndex = ButtonStyleable.ButtonStyle.NO_OVERRIDE.ordinal
        var shapeIndex = ButtonStyleable.ButtonShape.DEFAULT_SHAPE.ordinal
        if (attrs != null) {
            // The attribute indexes are positions in StyleableIds.attrsSeptenary, so the numbers
            // below must follow that array's order.
            val a = cxt.obtainStyledAttributes(attrs, StyleableIds.attrsSeptenary)
            styleIndex = a.getInt(14, styleIndex)
            shapeIndex = a.getInt(12, shapeIndex)
            config.backgroundTint = a.getColorStateList(4)
            config.drawableTint = a.getColorStateList(9)
            config.cornerFlags = a.getInt(5, 0)
            // Reads -1 when absent, so applyButtonStyle keeps the shape's default radius.
            config.cornerRadius = a.getDimensionPixelOffset(6, -1)
            config.clearPadding = a.getBoolean(10, false)
            config.strokeColor = a.getColorStateList(7)
            config.strokeWidth = a.getDimensionPixelOffset(8, -1)
            // Stored negated: an absent attribute reads false and gives hasStroke true, while a
            // true attribute turns the stroke off.
            config.hasStroke = !a.getBoolean(11, false)
            config.useTopColor = a.getBoolean(13, true)
            config.useInsets = a.getBoolean(3, false)
            a.recycle()
        }
        // out of range indexes are clamped to the first / last value
        config.viewStyle = ButtonStyleable.ButtonStyle.values()[Math.min(Math.max(styleIndex, 0), ButtonStyleable.ButtonStyle.values().size - 1)]
        // Example of the clamp: an index of -2 picks the first value and one past the end picks
        // the last, so a bad XML value never throws.
        config.shapeStyle = ButtonStyleable.ButtonShape.values()[Math.min(Math.max(shapeIndex, 0), ButtonStyleable.ButtonShape.values().size - 1)]
        // Passes attrs on so the view's own handleAttributes can read them at the end of
        // applyButtonStyle.
        applyButtonStyle(attrs, view, config)
    }

    /**
     * Turns a ButtonConfig into the view's background, drawable tint and top colour. It picks
     * stroke, default background tint and top colour from the style, lets explicit config values
     * override them, then either builds a fresh GradientDrawable or, for NO_OVERRIDE, only tints
     * the existing background. The config is changed in place, so reusing one config across calls
     * carries over tints filled in by the earlier style.
     */
    fun applyButtonStyle(attrs: AttributeSet?, view: ButtonStyleable, config: ButtonConfig): Unit {
        // A ButtonStyleable that is not a View is left untouched.
        if (view !is View) return
        val cxt = view.getContext()
        var spec_corners = config.cornerFlags
        // With cornerFlags 6 (2 + 4), top_right and bottom_left are true and top_left and
        // bottom_right false; with 0, all four are true.
        var top_left = spec_corners == 0 || (spec_corners and 1) == 1
        var top_right = spec_corners == 0 || (spec_corners and 2) == 2
        var bottom_left = spec_corners == 0 || (spec_corners and 4) == 4
        var bottom_right = spec_corners == 0 || (spec_corners and 8) == 8

        // These stay 0 and null for NO_OVERRIDE and for any style not listed below, so no stroke
        // is drawn unless the config supplies one.
        var stroke_width = 0
        var stroke_color: ColorStateList? = null

        val style = config.viewStyle
        if (style != null) {
            when (style) {
                // Each style branch does the same four things: it reads its stroke width, fills
                // backgroundTint only if the config has none, picks its stroke colour and replaces
                // topColor whatever the config held.
                ButtonStyleable.ButtonStyle.AMBER -> {
                    stroke_width = cxt.getResources().getDimensionPixelOffset(R.dimen.button_default_stroke)
                    if (config.backgroundTint == null) {
                        config.backgroundTint = AppCompatResources.getColorStateList(cxt, R.color.buttons_background_amber)}
                    stroke_color = AppCompatResources.getColorStateList(cxt, R.color.button_amber_stroke_color)
                    config.topColor = AppCompatResources.getColorStateList(cxt, R.color.button_amber_top_color)
                }
                ButtonStyleable.ButtonStyle.CANCEL -> {
                    stroke_width = cxt.getResources().getDimensionPixelOffset(R.dimen.button_cancel_stroke)
                    if (config.backgroundTint == null) {
                        config.backgroundTint = AppCompatResources.getColorStateList(cxt, R.color.buttons_background_cancel)}
                    stroke_color = AppCompatResources.getColorStateList(cxt, R.color.button_cancel_stroke_color)
                    config.topColor = AppCompatResources.getColorStateList(cxt, R.color.button_cancel_top_color)
                }
                ButtonStyleable.ButtonStyle.CANCEL_STRONGER -> {
                    stroke_width = cxt.getResources().getDimensionPixelOffset(R.dimen.button_cancel_stronger_stroke)
                    if (config.backgroundTint == null) {
                        config.backgroundTint = AppCompatResources.getColorStateList(cxt, R.color.buttons_background_cancel_stronger)}
                    stroke_color = AppCompatResources.getColorStateList(cxt, R.color.button_cancel_stronger_stroke_color)
                    config.topColor = AppCompatResources.getColorStateList(cxt, R.color.button_cancel_stronger_top_color)
                }
                ButtonStyleable.ButtonStyle.DARKER -> {
                    stroke_width = cxt.getResources().getDimensionPixelOffset(R.dimen.button_transparent_darker_stroke)
                    if (config.backgroundTint == null) {
                        config.backgroundTint = AppCompatResources.getColorStateList(cxt, R.color.buttons_background_darker)}
                    stroke_color = AppCompatResources.getColorStateList(cxt, R.color.button_transparent_darker_stroke_color)
                    config.topColor = AppCompatResources.getColorStateList(cxt, R.color.button_transparent_darker_top_color)
                }
                ButtonStyleable.ButtonStyle.DEFAULT_STYLE -> {
                    stroke_width = cxt.getResources().getDimensionPixelOffset(R.dimen.button_transparent_stroke)
                    if (config.backgroundTint == null) {
                        config.backgroundTint = AppCompatResources.getColorStateList(cxt, R.color.buttons_background)}
                    stroke_color = AppCompatResources.getColorStateList(cxt, R.color.button_transparent_stroke_color)
                    config.topColor = AppCompatResources.getColorStateList(cxt, R.color.button_transparent_top_color)
                }
                ButtonStyleable.ButtonStyle.DIMMED -> {
                    stroke_width = cxt.getResources().getDimensionPixelOffset(R.dimen.button_dimmed_stroke)
                    if (config.backgroundTint == null) {
                        config.backgroundTint = AppCompatResources.getColorStateList(cxt, R.color.buttons_background_dimmed)}
                    stroke_color = AppCompatResources.getColorStateList(cxt, R.color.button_dimmed_stroke_color)
                    config.topColor = AppCompatResources.getColorStateList(cxt, R.color.button_dimmed_top_color)
                }
                ButtonStyleable.ButtonStyle.OPAQUE -> {
                    stroke_width = cxt.getResources().getDimensionPixelOffset(R.dimen.button_opaque_stroke)
                    if (config.backgroundTint == null) {
                        config.backgroundTint = AppCompatResources.getColorStateList(cxt, R.color.buttons_background_opaque)}
                    stroke_color = AppCompatResources.getColorStateList(cxt, R.color.button_opaque_stroke_color)
                    config.topColor = AppCompatResources.getColorStateList(cxt, R.color.buttons_background_opaque_top_color)
                }
                ButtonStyleable.ButtonStyle.OPAQUE_INVERSE -> {
                    stroke_width = cxt.getResources().getDimensionPixelOffset(R.dimen.button_opaque_inverse_stroke)
                    if (config.backgroundTint == null) {
                        config.backgroundTint = AppCompatResources.getColorStateList(cxt, R.color.buttons_background_opaque_inverse)}
                    stroke_color = AppCompatResources.getColorStateList(cxt, R.color.button_opaque_inverse_stroke_color)
                    config.topColor = AppCompatResources.getColorStateList(cxt, R.color.buttons_background_opaque_inverse_top_color)
                }
                ButtonStyleable.ButtonStyle.SPLASHSCREEN_CANCEL -> {
                    stroke_width = cxt.getResources().getDimensionPixelOffset(R.dimen.splashscreen_cancel_stroke)
                    if (config.backgroundTint == null) {
                        config.backgroundTint = AppCompatResources.getColorStateList(cxt, R.color.buttons_splashscreen_background_cancel)}
                    stroke_color = AppCompatResources.getColorStateList(cxt, R.color.splashscreen_cancel_stroke_color)
                    config.topColor = AppCompatResources.getColorStateList(cxt, R.color.buttons_splashscreen_cancel_top)
                }
                ButtonStyleable.ButtonStyle.SPLASHSCREEN_THEMABLE_NEUTRAL -> {
                    stroke_width = cxt.getResources().getDimensionPixelOffset(R.dimen.splashscreen_neutral_stroke)
                    if (config.backgroundTint == null) {
                        config.backgroundTint = AppCompatResources.getColorStateList(cxt, R.color.buttons_splashscreen_themable_neutral_background)}
                    stroke_color = AppCompatResources.getColorStateList(cxt, R.color.splashscreen_themable_neutral_stroke_color)
                    config.topColor = AppCompatResources.getColorStateList(cxt, R.color.buttons_splashscreen_themable_neutral_top)
                }
                ButtonStyleable.ButtonStyle.THEMABLE_DEFAULT -> {
                    stroke_width = cxt.getResources().getDimensionPixelOffset(R.dimen.button_themable_default_stroke)
                    if (config.backgroundTint == null) {
                        config.backgroundTint = AppCompatResources.getColorStateList(cxt, R.color.buttons_themable_default_background)}
                    stroke_color = AppCompatResources.getColorStateList(cxt, R.color.button_themable_default_stroke_color)
                    config.topColor = AppCompatResources.getColorStateList(cxt, R.color.button_themable_default_top_color)
                }
                ButtonStyleable.ButtonStyle.THEMABLE_NEUTRAL -> {
                    stroke_width = cxt.getResources().getDimensionPixelOffset(R.dimen.button_themable_neutral_stroke)
                    if (config.backgroundTint == null) {
                        config.backgroundTint = AppCompatResources.getColorStateList(cxt, R.color.buttons_themable_neutral_background)}
                    stroke_color = AppCompatResources.getColorStateList(cxt, R.color.button_themable_neutral_stroke_color)
                    config.topColor = AppCompatResources.getColorStateList(cxt, R.color.button_themable_neutral_top_color)
                }
                ButtonStyleable.ButtonStyle.THEMABLE_NEUTRAL_OUTLINE -> {
                    stroke_width = cxt.getResources().getDimensionPixelOffset(R.dimen.button_themable_neutral_outline_stroke)
                    if (config.backgroundTint == null) {
                        config.backgroundTint = AppCompatResources.getColorStateList(cxt, R.color.buttons_themable_neutral_outline_background)}
                    stroke_color = AppCompatResources.getColorStateList(cxt, R.color.buttons_themable_neutral_outline_top_color)
                    config.topColor = AppCompatResources.getColorStateList(cxt, R.color.buttons_themable_neutral_outline_top_color)
                }
                ButtonStyleable.ButtonStyle.THEMABLE_OPAQUE -> {
                    stroke_width = cxt.getResources().getDimensionPixelOffset(R.dimen.button_themable_opaque_stroke)
                    if (config.backgroundTint == null) {
                        config.backgroundTint = AppCompatResources.getColorStateList(cxt, R.color.buttons_themable_opaque_background)}
                    stroke_color = AppCompatResources.getColorStateList(cxt, R.color.button_themable_opaque_stroke_color)
                    config.topColor = AppCompatResources.getColorStateList(cxt, R.color.buttons_themable_opaque_top_color)
                }
                ButtonStyleable.ButtonStyle.WHITE_TRANSLUSCENT -> {
                    stroke_width = cxt.getResources().getDimensionPixelOffset(R.dimen.button_white_translucent_stroke)
                    if (config.backgroundTint == null) {
                        config.backgroundTint = AppCompatResources.getColorStateList(cxt, R.color.buttons_background_white_translucent)}
                    stroke_color = AppCompatResources.getColorStateList(cxt, R.color.button_white_translucent_stroke_color)
                    config.topColor = AppCompatResources.getColorStateList(cxt, R.color.button_white_translucent_top_color)
                }
                ButtonStyleable.ButtonStyle.THEMABLE_VISUALIZATION -> {
                    stroke_width = cxt.getResources().getDimensionPixelOffset(R.dimen.button_themable_visualization_stroke)
                    if (config.backgroundTint == null) {
                        config.backgroundTint = AppCompatResources.getColorStateList(cxt, R.color.buttons_themable_visualization_background)}
                    stroke_color = AppCompatResources.getColorStateList(cxt, R.color.button_themable_visualization_stroke_color)
                    config.topColor = AppCompatResources.getColorStateList(cxt, R.color.button_themable_visualization_top_color)
                }
                ButtonStyleable.ButtonStyle.VALIDATE -> {
                    stroke_width = cxt.getResources().getDimensionPixelOffset(R.dimen.button_validate_stroke)
                    if (config.backgroundTint == null) {
                        config.backgroundTint = AppCompatResources.getColorStateList(cxt, R.color.buttons_background_validate)}
                    stroke_color = AppCompatResources.getColorStateList(cxt, R.color.button_validate_stroke_color)
                    config.topColor = AppCompatResources.getColorStateList(cxt, R.color.button_validate_top_color)
                }
                else -> {
                }
            }
        }

        // override basic stroke with those from config
        if (config.strokeColor != null) {
            // Config values win over the style's: any non-null strokeColor, and any strokeWidth of
            // 0 or more.
            stroke_color = config.strokeColor
        }
        if (config.strokeWidth > -1) {
            stroke_width = config.strokeWidth
        }

        // A null viewStyle also takes this branch, since only NO_OVERRIDE skips building a new
        // drawable.
        if (config.viewStyle != ButtonStyleable.ButtonStyle.NO_OVERRIDE) {
            val d = GradientDrawable()
            when(config.shapeStyle) {
                // OVAL gives an oval; every other shape, including the rounded ones, is a
                // rectangle whose corners are set below.
                ButtonStyleable.ButtonShape.OVAL -> d.setShape(GradientDrawable.OVAL)
                else -> d.setShape(GradientDrawable.RECTANGLE)
            }
            // Falls back to the grey tint when neither the style nor the config gave a background
            // tint, as with a null style.
            d.setColor(if (config.backgroundTint != null) config.backgroundTint
                        else AppCompatResources.getColorStateList(cxt, R.color.grey_0_fortinting))

            var radius = config.cornerRadius
            // Used only when no explicit radius was set: SLIGHTLY_ROUNDED, ROUNDED and ROUNDER
            // read their dimensions, and every other shape gets 0.
            if (radius <= -1) {
                radius = when(config.shapeStyle) {
                    ButtonStyleable.ButtonShape.SLIGHTLY_ROUNDED -> {
                        cxt.getResources().getDimensionPixelOffset(R.dimen.button_slightly_rounded_radius)
                    }
                    ButtonStyleable.ButtonShape.ROUNDED -> {
                        cxt.getResources().getDimensionPixelOffset(R.dimen.button_rounded_radius)
                    }
                    ButtonStyleable.ButtonShape.ROUNDER -> {
                        cxt.getResources().getDimensionPixelOffset(R.dimen.button_rounder_radius)
                    }
                    else -> 0
                }
            }
            // The radius applies only to the corners chosen by cornerFlags; the others stay
            // square.
            applyCornerRadius(d, radius.toFloat(), top_left, top_right, bottom_left, bottom_right)

            // All three are required: a style without a stroke leaves the width at 0, and
            // hasStroke false skips the stroke whatever the style gives.
            if (config.hasStroke && stroke_width > 0 && stroke_color != null) {
                d.setStroke(stroke_width, stroke_color)
            }
            if (config.clearPadding) {
                // Zeroed before the background is installed, so setBackgroundPreservingPadding
                // keeps the zeros rather than the old padding.
                view.setPadding(0, 0, 0, 0)
            }
            if (config.useInsets) {
                val v_inset = cxt.getResources().getDimensionPixelOffset(R.dimen.button_insets_vertical)
                val h_inset = cxt.getResources().getDimensionPixelOffset(R.dimen.button_insets_horizontal)
                // InsetDrawable takes left, top, right, bottom, so the horizontal inset goes on
                // both sides and the vertical one on top and bottom.
                setBackgroundPreservingPadding(view, InsetDrawable(d, h_inset, v_inset, h_inset, v_inset))
            } else {
                setBackgroundPreservingPadding(view, d)
            }
        } else {
            // NO_OVERRIDE keeps the existing background and hands it only the configured tint,
            // which may be null.
            view.setBackgroundTint(config.backgroundTint)
        }

        // Writes the fallback into the config, so a second call with the same config keeps this
        // tint even after the top colour changes.
        if (config.useTopColor && config.drawableTint == null) {
            config.drawableTint = config.topColor
        }
        view.setDrawableTint(config.drawableTint)

        if (config.useTopColor) {
            // The view gets the first say over the attributes; only when it reports false does the
            // computed topColor go to setTopColor.
            val handled = view.handleAttributes(attrs)
            if (!handled) {
                view.setTopColor(config.topColor)
            }
        }
    }

    /**
     * Applies a style from code with a fresh config and no attributes: all corners get the shape's
     * default radius, no stroke is drawn since hasStroke starts false, and the drawable tint comes
     * from the style's top colour.
     */
    fun setButtonStyle(view: ButtonStyleable, viewStyle: ButtonStyleable.ButtonStyle, shapeStyle: ButtonStyleable.ButtonShape = ButtonStyleable.ButtonShape.DEFAULT_SHAPE): Unit {
        val conf = ButtonConfig()
        conf.viewStyle = viewStyle
        conf.shapeStyle = shapeStyle
        applyButtonStyle(null, view, conf)
    }

    /**
     * Fades the given views to full opacity together, each from its current alpha. With no views,
     * onEnd runs at once; INSTANT sets alpha and visibility and runs onEnd synchronously.
     */
    fun fadeInViews(animType: AnimationMode, duration: Long, interpolator: TimeInterpolator? = null,
                    onEnd: (() -> Unit)? = null, vararg views: View): Unit {
        if (views.isEmpty()) {
            onEnd?.invoke()
            return
        }
        when (animType) {
            AnimationMode.ANIMATE -> {
                val set = AnimatorSet()
                set.setDuration(duration)
                set.setInterpolator(if (interpolator != null) interpolator else DecelerateInterpolator())
                // The set-level listener drives onEnd; clearing the listeners on cancel is what
                // keeps the end callback below from running for a cancelled set.
                set.addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationCancel(animation: Animator) {
                        set.removeAllListeners()
                    }

                    override fun onAnimationEnd(animation: Animator) {
                        set.removeAllListeners()
                        onEnd?.invoke()
                    }
                })
                val anims = ArrayList<Animator>()
                for (view in views) {
                    // Each animator goes from the view's current alpha to 1, so a view halfway
                    // through a fade-out continues from where it is.
                    val a = ViewAnimators.animate(view, ViewAnimators.AnimatedProperty.ALPHA, view.getAlpha(), 1.0f)
                    a.addListener(object : AnimatorListenerAdapter() {
                        override fun onAnimationEnd(animation: Animator) {
                            a.removeAllListeners()
                            // Pins alpha to exactly 1 once the view's own animator ends.
                            view.setAlpha(1.0f)
                        }
                    })
                    anims.add(a)
                    // Made visible once animate has cancelled a running fade-out, whose end would
                    // hide the view again, and before the fade starts so the rising alpha is seen.
                    view.setVisibility(0)
                }
                // The set's duration and interpolator apply to every child animator started
                // together here.
                set.playTogether(anims)
                set.start()
            }
            AnimationMode.INSTANT -> {
                for (view in views) {
                    view.setAlpha(1.0f)
                    view.setVisibility(0)
                }
                onEnd?.invoke()
            }
        }
    }

    /**
     * Fades the views to alpha 0 together and then hides each one: INVISIBLE when hide is true,
     * GONE otherwise. Unlike fadeInViews, visibility changes only when each view's own animator
     * ends, not at the start.
     */
    fun fadeOutViews(animType: AnimationMode, duration: Long, hide: Boolean = false,
                     interpolator: TimeInterpolator? = null, endAction: (() -> Unit)? = null,
                     vararg views: View): Unit {
        val endState = if (hide) View.INVISIBLE else View.GONE
        if (views.isEmpty()) {
            endAction?.invoke()
            return
        }
        when (animType) {
            AnimationMode.ANIMATE -> {
                val set = AnimatorSet()
                set.setDuration(duration)
                set.setInterpolator(if (interpolator != null) interpolator else DecelerateInterpolator())
                set.addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationCancel(animation: Animator) {
                        set.removeAllListeners()
                    }

                    override fun onAnimationEnd(animation: Animator) {
                        set.removeAllListeners()
                        endAction?.invoke()
                    }
                })
                val anims = ArrayList<Animator>()
                for (view in views) {
                    // Starts from the current alpha, so a view already at 0 shows no change before
                    // being hidden.
                    val a = ViewAnimators.animate(view, ViewAnimators.AnimatedProperty.ALPHA, view.getAlpha(), 0.0f)
                    a.addListener(object : AnimatorListenerAdapter() {
                        override fun onAnimationEnd(animation: Animator) {
                            a.removeAllListeners()
                            // Each view is hidden by its own listener, apart from the set-level
                            // endAction.
                            view.setVisibility(endState)
                        }
                    })
                    anims.add(a)
                }
                set.playTogether(anims)
                set.start()
            }
            AnimationMode.INSTANT -> {
                for (view in views) {
                    // INSTANT leaves alpha at 0, so a later fadeInViews on the view starts from
                    // transparent.
                    view.setAlpha(0.0f)
                    view.setVisibility(endState)
                }
                endAction?.invoke()
            }
        }
    }

    /**
     * Slides the view sideways by its measured width times direction and then hides it (INVISIBLE
     * if hide, GONE otherwise); a null view only runs onEnd. Translation is not reset afterwards,
     * so showing the view again needs the caller to bring translationX back.
     */
    fun slideHorizontal(view: View?, animType: AnimationMode, duration: Long, hide: Boolean = false,
                        direction: Int,
                        interpolator: TimeInterpolator? = null, onEnd: (() -> Unit)? = null): Unit {
        if(view == null) {
            onEnd?.invoke()
            return
        }
        val end_vis = if (hide) View.INVISIBLE else View.GONE
        // Cancels running animations first so an earlier slide or fade does not keep changing the
        // view during this one.
        cancelAnimations(view)
        // Measured width includes horizontal margins: a 300 px view with 8 px margins and
        // direction -1 moves to -316; direction 0 keeps it in place.
        val ts_x = measureWidth(view) * direction
        when (animType) {
            AnimationMode.ANIMATE -> {
                val a = ViewAnimators.animate(view, ViewAnimators.AnimatedProperty.TRANSLATION_X, view.getTranslationX(), ts_x.toFloat())
                        .setDuration(duration)
                a.setInterpolator(if (interpolator != null) interpolator else DecelerateInterpolator())
                a.addListener(object : AnimatorListenerAdapter() {
                    // Cancelling an Animator also ends it, so a cancelled slide still hides the
                    // view and runs onEnd.
                    override fun onAnimationEnd(animation: Animator) {
                        a.removeAllListeners()
                        view.setVisibility(end_vis)
                        onEnd?.invoke()
                    }
                })
                a.start()
            }
            AnimationMode.INSTANT -> {
                // INSTANT jumps to the end position and state in one call.
                view.setTranslationX(ts_x.toFloat())
                view.setVisibility(end_vis)
                onEnd?.invoke()
            }
        }
    }

    /**
     * Vertical counterpart of slideHorizontal: moves by the measured height times direction, hides
     * the view at the end and leaves translationY in place.
     */
    fun slideVertical(view: View?, animType: AnimationMode, duration: Long, hide: Boolean = false,
                      direction: Int,
                      interpolator: TimeInterpolator? = null, onEnd: (() -> Unit)? = null): Unit {
        if(view == null) {
            onEnd?.invoke()
            return
        }
        val end_vis = if (hide) View.INVISIBLE else View.GONE
        cancelAnimations(view)
        // Height includes top and bottom margins: 120 px tall with 4 px margins and direction 1
        // ends at translationY 128.
        val ts_y = measureHeight(view) * direction
        when (animType) {
            AnimationMode.ANIMATE -> {
                val a = ViewAnimators.animate(view, ViewAnimators.AnimatedProperty.TRANSLATION_Y, view.getTranslationY(), ts_y.toFloat())
                        .setDuration(duration)
                a.setInterpolator(if (interpolator != null) interpolator  else DecelerateInterpolator())
                a.addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        a.removeAllListeners()
                        view.setVisibility(end_vis)
                        onEnd?.invoke()
                    }
                })
                a.start()
            }
            AnimationMode.INSTANT -> {
                view.setTranslationY(ts_y.toFloat())
                view.setVisibility(end_vis)
                onEnd?.invoke()
            }
        }
    }

    /**
     * Animates the size of the view along one dimension (0 for height, 1 for width)
     */
    fun animateSize(view: View, from_size: Int, to_size: Int, dim: Int, animType: AnimationMode,
                    duration: Long, fade: Boolean = false, end_vis: Boolean = false,
                    interpolator: TimeInterpolator? = null, onEnd: (() -> Unit)? = null): Unit {
        // Saves the layout param that is written on every frame (for example WRAP_CONTENT, -2) so
        // it can be put back once the resize ends.
        val layout_size = if (dim == 0) view.getLayoutParams().height else view.getLayoutParams().width
        val delta = to_size - from_size
        val final_vis = if (end_vis) View.INVISIBLE else View.GONE
        when (animType) {
            AnimationMode.ANIMATE -> {
                // With fade, a tenth of duration goes to each children fade and the rest to the
                // resize: 300 ms gives 30 ms out, 240 ms resize and 30 ms in. Without fade, the
                // resize takes the whole duration.
                val dur = if (fade) (duration / 10) else 0L
                val anim_dur = duration - (2 * dur)
                var mazelDaLayout = arrayOf<View>()
                // Children fade only when asked and when the view is a ViewGroup with at least one
                // child; otherwise the resize runs alone.
                val content_layout = fade && view is ViewGroup && view.getChildCount() > 0
                if (content_layout) {
                    val l = view as ViewGroup
                    // Snapshots the children now; children added during the animation are not
                    // faded.
                    mazelDaLayout = Array(l.getChildCount()) { l.getChildAt(it) }
                }
                // children fade out before the resize and back in after it
                val after_resize: (() -> Unit)? = if (content_layout) {
                    { fadeInViews(animType, dur, null, onEnd, *mazelDaLayout) }
                } else {
                    // Without child fading, onEnd runs straight after the resize.
                    onEnd
                }
                // Runs the resize: makes the view VISIBLE so a collapse is seen shrinking, writes
                // each animated size into the layout params with a relayout, and on end restores
                // the saved param and picks the final visibility.
                val end_b: () -> Unit = {
                    val sizeAnim = ValueAnimator.ofInt(from_size, from_size + delta).setDuration(anim_dur)
                    sizeAnim.setInterpolator(if (interpolator != null) interpolator else DecelerateInterpolator())
                    sizeAnim.addUpdateListener { animation ->
                        val size = animation.getAnimatedValue() as Int
                        if (dim == 0) {
                            view.getLayoutParams().height = size
                        } else {
                            view.getLayoutParams().width = size
                        }
                        view.requestLayout()
                    }
                    sizeAnim.addListener(object : AnimatorListenerAdapter() {
                        override fun onAnimationEnd(animation: Animator) {
                            sizeAnim.removeAllListeners()
                            if (dim == 0) {
                                // Restoring the saved param rather than to_size leaves the final
                                // size to layout, so an expanded WRAP_CONTENT view keeps wrapping
                                // its content.
                                view.getLayoutParams().height = layout_size
                            } else {
                                view.getLayoutParams().width = layout_size
                            }
                            // A positive target ends VISIBLE; a target of 0 ends INVISIBLE when
                            // end_vis is true and GONE otherwise.
                            view.setVisibility(if (to_size > 0) View.VISIBLE else final_vis)
                            view.requestLayout()
                            // End also fires on cancel, so a cancelled resize still restores the
                            // param and runs the callbacks.
                            after_resize?.invoke()
                        }
                    })
                    view.setVisibility(View.VISIBLE)
                    sizeAnim.start()
                }
                if (content_layout) {
                    // end_vis doubles as the children's hide flag, so they go INVISIBLE or GONE
                    // until fadeInViews shows them after the resize.
                    fadeOutViews(animType, dur, end_vis, null, end_b, *mazelDaLayout)
                } else {
                    end_b.invoke()
                }
            }
            AnimationMode.INSTANT -> {
                if (to_size > 0) {
                    // INSTANT leaves the layout params alone and only sets visibility before
                    // onEnd.
                    view.setVisibility(0)
                } else {
                    view.setVisibility(final_vis)
                }
                onEnd?.invoke()
            }
        }
    }

    /**
     * Collapses the view along the given dimension
     * If the view has no parent or is gone, only the callback is run
     *
     * @param view the view to act upon
     * @param dim dimension dealt with, 0 for height, 1 for width
     * @param animType AnimationMode animation type
     * @param duration time for the animation
     * @param end_vis visibility flag at end of the [AnimationMode.ANIMATE] animation, also used by the [AnimationMode.INSTANT]
     * @param interpolator [TimeInterpolator] for the animation
     * @param onEnd callback at end of the animation
     */
    fun collapse(view: View, dim: Int, animType: AnimationMode, duration: Long, end_vis: Boolean = false,
                 interpolator: TimeInterpolator? = null, onEnd: (() -> Unit)? = null): Unit {
        // A detached view has nothing to collapse, so only the callback runs.
        if (view.getParent() == null) {
            onEnd?.invoke()
            return
        }
        // A view that is already GONE is treated as collapsed.
        if (view.getVisibility() == View.GONE) {
            onEnd?.invoke()
            return
        }
        val size: Int
        if (dim == 0) {
            // A zero height cannot be the start of a collapse, so after cancelling animations the
            // height is measured instead.
            if (view.getHeight() == 0) {
                cancelAnimations(view)
                size = measureHeight(view)
            } else {
                // Read before cancelling, so a collapse that interrupts another animation starts
                // from the height the view has on screen.
                size = view.getHeight()
                cancelAnimations(view)
            }
        } else {
            if (view.getWidth() == 0) {
                cancelAnimations(view)
                size = measureWidth(view)
            } else {
                size = view.getWidth()
                cancelAnimations(view)
            }
        }
        // Collapses to 0 without child fading; end_vis picks INVISIBLE over GONE at the end.
        animateSize(view, size, 0, dim, animType, duration, false, end_vis, interpolator, onEnd)
    }

    /**
     * Show the view and measure it in case it is hidden
     * If the view has no parent, only the callback is run
     *
     * @param view the view to act upon
     * @param dim dimension dealt with, 0 for height, 1 for width
     * @param animType AnimationMode animation type
     * @param duration time for the animation
     * @param fade should the children fade out and back in around the resize
     * @param interpolator [TimeInterpolator] for the animation
     * @param onEnd callback at end of the animation
     */
    fun expand(view: View, dim: Int, animType: AnimationMode, duration: Long, fade: Boolean,
               interpolator: TimeInterpolator? = null, onEnd: (() -> Unit)? = null): Unit {
        // Without a parent nothing is measured or shown; only onEnd runs.
        if (view.getParent() == null) {
            onEnd?.invoke()
            return
        }
        val size: Int
        val to_size: Int
        if (dim == 0) {
            // A GONE view starts from 0 instead of its last laid-out size.
            size = if (view.getVisibility() == View.GONE) 0 else view.getHeight()
            cancelAnimations(view)
            // The target is the measured natural size including margins; a view whose measure
            // gives 0 therefore ends GONE.
            to_size = measureHeight(view)
        } else {
            size = if (view.getVisibility() == View.GONE) 0 else view.getWidth()
            cancelAnimations(view)
            to_size = measureWidth(view)
        }
        // Ends visible unless the target is 0; end_vis is passed as false, so in that case the
        // view ends GONE.
        animateSize(view, size, to_size, dim, animType, duration, fade, false, interpolator, onEnd)
    }

    /**
     * Estimates the view's natural size without a layout pass and returns [width, height]
     * including margins. The available space comes from the parent's measured size minus its
     * padding, and each dimension's measure spec follows the view's layout param against that
     * space.
     */
    fun measureViewSize(view: View): IntArray {
        val parent = view.getParent() as View?
        var layoutHeight = -2
        var layoutWidth = -2
        // Without a parent or its layout params the space stays -2, which a wrap-content dimension
        // later reads as unbounded.
        if (parent != null && parent.getLayoutParams() != null) {
            // A parent with zero width or height is first measured exactly at its own parent's
            // size, so its measured size can serve as the space; without a grandparent it is not
            // measured here.
            val grandParent = parent.getParent() as View?
            if (!(grandParent == null || parent.getWidth() != 0 && parent.getHeight() != 0)) {
                parent.measure(View.MeasureSpec.makeMeasureSpec(grandParent.getWidth(), 1073741824), View.MeasureSpec.makeMeasureSpec(grandParent.getHeight(), 1073741824))
            }
            // A parent measured 400 px tall with 10 px top and bottom padding leaves 380 px.
            layoutHeight = (parent.getMeasuredHeight() - parent.getPaddingBottom()) - parent.getPaddingTop()
            // A wrap-content parent gives no fixed bound: the -2 makes a wrap-content child
            // measure unspecified.
            if (parent.getLayoutParams().height == -2) {
                layoutHeight = parent.getLayoutParams().height
            }
            layoutWidth = (parent.getMeasuredWidth() - parent.getPaddingLeft()) - parent.getPaddingRight()
            if (parent.getLayoutParams().width == -2) {
                layoutWidth = parent.getLayoutParams().width
            }
        }
        val lph = view.getLayoutParams().height
        val lpw = view.getLayoutParams().width
        var widthSpecMode = 1073741824
        // Wrap-content height measures unspecified (0) when the space is unbounded and at most the
        // space otherwise; match-parent measures exactly the space, clamped to 0 if unbounded; a
        // fixed size measures exactly that size, capped by the space.
        val heightSpecMode = if (lph == -2) {
            if (layoutHeight == -2) {
                0
            } else {
                Integer.MIN_VALUE
            }
        } else if (lph == -1) {
            1073741824
        } else {
            // A fixed 500 px height in a 380 px space measures as exactly 380 px.
            if (layoutHeight >= 0) {
                layoutHeight = Math.min(lph, layoutHeight)
            } else {
                layoutHeight = lph
            }
            1073741824
        }
        // Width follows the same rules; widthSpecMode starts as exact, which stays for fixed
        // sizes.
        if (lpw == -2) {
            widthSpecMode = if (layoutWidth == -2) {
                0
            } else {
                Integer.MIN_VALUE
            }
        } else if (lpw == -1) {
            widthSpecMode = 1073741824
        } else {
            if (layoutWidth < 0) {
                layoutWidth = lpw
            } else {
                layoutWidth = Math.min(lpw, layoutWidth)
            }
        }
        // Negative sizes are clamped to 0 before the specs are built.
        view.measure(View.MeasureSpec.makeMeasureSpec(Math.max(0, layoutWidth), widthSpecMode), View.MeasureSpec.makeMeasureSpec(Math.max(0, layoutHeight), heightSpecMode))
        var width = view.getMeasuredWidth()
        // A zero measurement falls back to the size from the last layout.
        if (width == 0) {
            width = view.getWidth()
        }
        var height = view.getMeasuredHeight()
        if (height == 0) {
            height = view.getHeight()
        }
        val layoutParams = view.getLayoutParams()
        // Margins are added, so 380 px with 8 px top and bottom margins returns 396.
        if (layoutParams != null && (layoutParams is ViewGroup.MarginLayoutParams)) {
            val marginLayoutParams = layoutParams as ViewGroup.MarginLayoutParams
            height += marginLayoutParams.topMargin + marginLayoutParams.bottomMargin
            width += marginLayoutParams.leftMargin + marginLayoutParams.rightMargin
        }
        return intArrayOf(width, height)
    }

    /**
     * Height entry of measureViewSize, vertical margins included.
     */
    @JvmStatic
    fun measureHeight(v: View): Int {
        return measureViewSize(v)[1]
    }

    /**
     * Width entry of measureViewSize, horizontal margins included.
     */
    fun measureWidth(v: View): Int {
        return measureViewSize(v)[0]
    }

    /**
     * Shows a Snackbar anchored to the view with viewId and gives it an action button in every
     * case, defaulting its label to the flavor string for R.string.ok and its listener to a no-op.
     * error switches the action text colour and the background to the error colours.
     */
    fun showSnackbar(activity: Activity, viewId: Int, text: String, duration: Int, actionName: String? = null,
                     listener: (() -> Unit)? = null, error: Boolean = false): Unit {
        // A viewId not found in the activity throws NullPointerException through !!.
        val snack = Snackbar.make(activity.findViewById<View>(viewId)!!, text, duration)
        val cxt = snack.getContext()
        val sb_action_name: String?
        if (actionName == null) {
            sb_action_name = getFlavorString(activity, R.string.ok)
        } else {
            sb_action_name = actionName
        }
        // A null listener becomes an empty lambda, so tapping the action only dismisses the
        // Snackbar.
        val listener: () -> Unit = listener ?: {}
        snack.setAction(sb_action_name) { listener() }
        val action_color = ResourceHelper.getColorCompat(cxt, if (error) R.color.grey_0 else R.color.colorAccent)
        snack.setActionTextColor(action_color)
        val snackView = snack.getView()
        val tv = snackView.findViewById<TextView>(R.id.snackbar_text)
        // Allows up to 5 lines of message; the calls on tv are skipped when the layout has no
        // snackbar_text view.
        tv?.setMaxLines(5)
        tv?.setTextColor(ResourceHelper.getColorCompat(cxt, R.color.grey_0))
        snackView.setBackgroundResource(if (error) R.color.red_300 else R.color.grey_900)
        // Replaces the view's insets listener with one that returns the insets untouched, so the
        // snackbar view applies no inset handling of its own.
        ViewCompat.setOnApplyWindowInsetsListener(snackView) { _, insets -> insets }
        snack.show()
    }

    /**
     * Sets the text directly on the main thread and posts it to the view's queue from any other
     * thread, so the change is made on the UI thread.
     */
    fun setTextSafely(view: TextView, text: CharSequence?): Unit {
        val setText = { view.setText(text) }

        if (Looper.myLooper() == Looper.getMainLooper()) {
            setText()
        } else {
            view.post(setText)
        }
    }

    /**
     * Sets the text and shows the view, or hides it (GONE) when the text is null or empty.
     */
    fun setTextOrHide(view: TextView, text: CharSequence?) {
        view.text = text
        // Both null and empty text hide the view; the text is still assigned, so a hidden view
        // holds the empty value.
        view.visibility = if (text.isNullOrEmpty()) View.GONE else View.VISIBLE
    }

    @JvmStatic
    fun getDrawableOrNull(context: Context, @DrawableRes resId: Int): Drawable? {
        // Resource ids 0 and -1 both mean no drawable and return null without a lookup.
        return if (resId == -1 || resId == 0) null else ContextCompat.getDrawable(context, resId)
    }

    /**
     * Changes the text with an optional fade, resizing the view to the new text. The fade path
     * splits duration in half: a fade-out, then a recursive call without fade that resizes and
     * sets the text. Without fade it measures before and after the change, restores the old text,
     * and lets animateSize resize width, or height when only height changes, before or after
     * setting the new text.
     */
    fun setTextWithAnimation(view: TextView, text: CharSequence?, duration: Long, fade: Boolean, onEnd: (() -> Unit)? = null): Unit {
        // cancel existing animations
        cancelAnimations(view)

        val currentText = view.getText()
        // Same text means nothing to resize; with fade, a view left partly faded is brought back
        // to full alpha.
        if (currentText == text) {
            if (fade && view.getAlpha() < 1.0f) {
                val fadeIn = AnimationBuilder(view, AnimationType.ALPHA_IN, null)
                fadeIn.setAnimType(AnimationMode.ANIMATE)
                fadeIn.start()
            }
            onEnd?.invoke()
            return
        }
        if (fade) {
            // 200 ms in total gives 100 ms of fade-out and 100 ms for the resize.
            val half_duration = (duration / 2)
            val fadeOut = AnimationBuilder(view, AnimationType.ALPHA_OUT, null)
            fadeOut.duration = half_duration
            fadeOut.reversed = true
            // The second half re-enters without fade, so it takes the measuring path below.
            fadeOut.onEnd = { setTextWithAnimation(view, text, half_duration, false, onEnd) }
            fadeOut.start()
            return
        }

        // Calculate current size
        var size_before = measureViewSize(view)
        val w_before = size_before[0]
        val h_before = size_before[1]

        // set new text and re measure
        var temp_text = view.getText()
        // Line counts are read before and after swapping the text, and the size is measured with
        // the new text in place.
        val old_line_count = view.getLineCount()
        view.setText(text)
        val line_count = view.getLineCount()
        size_before = measureViewSize(view)
        var w_after = size_before[0]
        var h_after = size_before[1]

        // feed previous text to pad with \n for multi line text
        val extra_lines_count = line_count - old_line_count
        // One newline is appended to the old text for each extra line the new text needs: going
        // from 1 to 3 lines adds 2, so the restored old text takes as many lines as the new one.
        if (extra_lines_count > 0) {
            val sb = StringBuilder(temp_text)
            for (i in 0..(extra_lines_count-1)) {
                sb.append('\n')
            }
            temp_text = sb.toString()
        }
        // Puts the old, possibly padded text back; the new text is set only through setTextSafely
        // below.
        view.setText(temp_text)

        // Cannot measure view just yet? wait for the view measurement
        if (w_after <= 0) {
            // A width of 0 or less means the view cannot be measured yet; for non-empty text the
            // whole call is retried after the next layout with the same arguments, while null or
            // empty text goes on and the view shrinks to width 0 and ends GONE.
            val text_len = text?.length ?: -1
            if (text_len > 0) {
                val set_text_action = { setTextWithAnimation(view, text, duration, fade, onEnd) }
                runAfterLayout(view, set_text_action)
                return
            }
        }

        val w_changed = w_before != w_after
        val h_changed = h_before != h_after
        // a shrinking text is set before the resize, a growing one after it
        val end_width_action: (() -> Unit)? = if (w_before > w_after) {
            // Shrinking sets the new text right away, while the view is still wide, and ends the
            // resize with onEnd; growing or equal width sets the text in a callback after the
            // resize, so it does not wrap in the narrower old width.
            setTextSafely(view, text)
            onEnd
        } else {
            {
                setTextSafely(view, text)
                onEnd?.invoke()
            }
        }
        // Height drives the animation only when width stays the same; when width changes, the
        // width resize carries the callbacks.
        val end_height_action = if (h_changed && !w_changed) {
            end_width_action
        } else {
            null
        }

        // No size change sets the text at once; with equal widths end_width_action is the deferred
        // callback, which sets it again and runs onEnd.
        if(!w_changed && !h_changed) {
            setTextSafely(view, text)
            end_width_action?.invoke()
        }

        // size change animate
        if (w_changed) {
            // A width change takes precedence; height is not animated in the same call.
            animateSize(view, w_before, w_after, 1, AnimationMode.ANIMATE, duration, false, false, null, end_width_action)
        } else if (h_changed) {
            animateSize(view, h_before, h_after, 0, AnimationMode.ANIMATE, duration, false, false, null, end_height_action)
        }
    }

    fun setTextWithFade(textView: TextView, text: CharSequence?): Unit {
        // Fades out, resizes and sets the text over 200 ms in total.
        setTextWithAnimation(textView, text, 200L, true, null)
    }

    fun setTextAnimated(textView: TextView, text: CharSequence?): Unit {
        // Same 200 ms resize without the fade-out.
        setTextWithAnimation(textView, text, 200L, false, null)
    }

    /**
     * Runs the action once, after the next global layout of the view's tree; for a null view it
     * never runs.
     */
    @JvmStatic
    fun runAfterLayout(view: View?, runnable: () -> Unit) {
        if (view == null) { return }

        view.getViewTreeObserver().addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // Removes itself on the first callback so later layouts do not rerun the action.
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this)
                // Posts rather than running inline, so the action comes after the current layout
                // pass has finished.
                view.post(runnable)}
        })
    }

    /**
     * Tells whether the text color differs from the theme's primary text color
     */
    @JvmStatic
    fun isTextColorDefault(textView: TextView): Boolean {
        // Reads the theme's textColorPrimary resource and compares it with the view's colours as a
        // single-colour list.
        val textColors = textView.getTextColors()
        val context = textView.getContext()
        val a = context.getTheme().obtainStyledAttributes(intArrayOf(android.R.attr.textColorPrimary))
        val defId = a.getResourceId(0, 0)
        // One empty state set matches every state, so this list is not stateful.
        val defaultColors = ColorStateList(arrayOf(intArrayOf()), intArrayOf(ResourceHelper.getColorCompat(context, defId)))
        // Returns true for null colours, for any stateful text colour list (the default one never
        // is), or for a different default colour.
        return textColors == null || textColors.isStateful() != defaultColors.isStateful()
                || textColors.getDefaultColor() != defaultColors.getDefaultColor()
    }

    /**
     * Clear pending animation assigned to the view's tag
     *
     * The animation tag must be of id -1323758828
     *
     * @param view the view to clear animation of
     */
    @JvmStatic
    fun cancelPendingAnimation(view: View): Unit {
        // The tag must hold a ViewAnimators or nothing: any other type there makes this cast throw
        // ClassCastException.
        val a = view.getTag(-1323758828) as ViewAnimators?
        a?.cancelAnimations()
    }

    /**
     * Returns a tinted wrapper rather than tinting the given drawable in place, so callers must
     * use the result; null in gives null out.
     */
    @JvmStatic
    fun tintDrawable(drawable: Drawable?, color_list: ColorStateList?, no_check: Boolean = false): Drawable? {
        if (drawable == null) {
            return null
        }
        if (no_check) {
            // With no_check, a drawable with empty bounds is returned as is, untinted.
            if (drawable.getBounds().isEmpty) {
                return drawable
            }
        }
        // Unwraps first so an already wrapped drawable is not wrapped twice.
        val setTint = DrawableCompat.unwrap<Drawable>(drawable)!!
        val copyBounds = setTint.copyBounds()
        // mutate gives the drawable its own state, so the tint does not spread to other drawables
        // from the same resource; the bounds copied before it are put back on the wrapper.
        val mutate = DrawableCompat.wrap(setTint.mutate())!!
        // MULTIPLY multiplies the drawable's pixels by the tint colour instead of replacing them.
        DrawableCompat.setTintMode(mutate, PorterDuff.Mode.MULTIPLY)
        DrawableCompat.setTintList(mutate, color_list)
        mutate.setBounds(copyBounds)
        return mutate
    }
}
