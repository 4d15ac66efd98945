/*
 * Makes a Toolbar work with the button-styling setup, keeping a background tint that is applied
 * through setBackground. Drawable tint and top color are ignored, and handleAttributes always
 * returns false.
 */
package com.talrerel.osmose.android.util.views

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import androidx.appcompat.widget.Toolbar
import app.catalog.actions.ViewUtils
import app.showcase.ButtonStyleable

class TalrerelToolbar(context: Context, attrs: AttributeSet) : Toolbar(context, attrs), ButtonStyleable {

    /**
     * Backing field for [setBackgroundTint].
     */
    private var backgroundTintList: ColorStateList? = null

    init {
        ViewUtils.initButtonStyle(this, attrs)
    }

    /**
     * Sets the drawable of this view to the passed [drawable], with the [backgroundTintList].
     */
    override fun setBackground(drawable: Drawable?) {
        super.setBackground(
            ViewUtils.tintDrawable(
                drawable,
                backgroundTintList,
                false
            )
        )
    }

    /**
     * Unlike the text view, the background is set again even when the tint is null, so clearing
     * the tint takes effect at once.
     */
    override fun setBackgroundTint(tint: ColorStateList?) {
        backgroundTintList = tint
        ViewUtils.setBackgroundPreservingPadding(this, background)
    }

    override fun setDrawableTint(tint: ColorStateList?) {}
    override fun setTopColor(topColor: ColorStateList?) {}

    override fun handleAttributes(attrs: AttributeSet?): Boolean {
        return false
    }

}
