/*
 * Declares the styling hooks a button view implements: reading its XML attributes and applying
 * colour state lists to its top colour, background and drawables. It also lists, as nested enums,
 * the named styles and shapes such buttons can take.
 */
package app.showcase

import android.content.res.ColorStateList
import android.util.AttributeSet

interface ButtonStyleable {

    fun handleAttributes(attrs: AttributeSet?): Boolean

    fun setTopColor(color: ColorStateList?)

    fun setBackgroundTint(tint: ColorStateList?)

    fun setDrawableTint(tint: ColorStateList?)

    enum class ButtonStyle {
        AMBER,
        CANCEL,
        CANCEL_STRONGER,
        DARKER,
        DEFAULT_STYLE,
        DIMMED,
        NO_OVERRIDE,
        OPAQUE,
        OPAQUE_INVERSE,
        SPLASHSCREEN_CANCEL,
        SPLASHSCREEN_THEMABLE_NEUTRAL,
        THEMABLE_DEFAULT,
        THEMABLE_NEUTRAL,
        THEMABLE_NEUTRAL_OUTLINE,
        THEMABLE_OPAQUE,
        THEMABLE_VISUALIZATION,
        VALIDATE,
        WHITE_TRANSLUSCENT
    }

    enum class ButtonShape {
        DEFAULT_SHAPE,
        OVAL,
        SLIGHTLY_ROUNDED,
        ROUNDED,
        ROUNDER
    }
}
