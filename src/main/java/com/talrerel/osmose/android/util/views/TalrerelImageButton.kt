/*
 * An image button that applies the shared button style at construction and tints both its
 * background and its image. Each background goes through tintDrawable with the stored background
 * tint. Whenever the drawable state changes, the drawable tint becomes a multiply color filter
 * picked for that state.
 */
package com.talrerel.osmose.android.util.views

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatImageButton

import app.catalog.actions.ViewUtils
import app.showcase.ButtonStyleable

class TalrerelImageButton(context: Context, attrs: AttributeSet) :
    AppCompatImageButton(context, attrs), ButtonStyleable {

    init {
        ViewUtils.initButtonStyle(this, attrs)
    }

    private var backgroundTint: ColorStateList? = null

    override fun setBackgroundTint(backgroundTint: ColorStateList?) {
        this.backgroundTint = backgroundTint
        // Re-sets the current background even for a null tint, so setBackground reapplies tinting
        // with the new value.
        ViewUtils.setBackgroundPreservingPadding(this, background)
    }

    override fun setBackground(background: Drawable?) {
        super.setBackground(ViewUtils.tintDrawable(background, backgroundTint, false))
    }

    private var drawableTint: ColorStateList? = null

    override fun setDrawableTint(drawableTint: ColorStateList?) {
        this.drawableTint = drawableTint
        // Triggers drawableStateChanged so the new tint is applied at once.
        refreshDrawableState()
    }

    override fun handleAttributes(attrs: AttributeSet?): Boolean = false

    override fun setTopColor(topColor: ColorStateList?) {
        // no-op
    }

    override fun drawableStateChanged() {
        super.drawableStateChanged()
        drawableTint?.let { tint ->
            if (tint.isStateful) {
                val defaultColor = tint.defaultColor
                // A stateful tint picks the color matching the current state, such as pressed or
                // focused, falling back to its default color.
                val stateColor = tint.getColorForState(drawableState, defaultColor)
                setColorFilter(stateColor, PorterDuff.Mode.MULTIPLY)
            } else {
                setColorFilter(tint.defaultColor, PorterDuff.Mode.MULTIPLY)
            }
        }
    }
}
