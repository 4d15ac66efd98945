/*
 * A scroll view that applies the shared button style at construction and tints its background with
 * the stored background tint. Drawable tint and top color have no effect here, and
 * handleAttributes always returns false.
 */
package com.talrerel.osmose.android.util.views

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.widget.ScrollView

import app.catalog.actions.ViewUtils
import app.showcase.ButtonStyleable

class TalrerelScrollView(context: Context, attrs: AttributeSet) :
        ScrollView(context, attrs), ButtonStyleable {

    init {
        ViewUtils.initButtonStyle(this, attrs)
    }

    // ButtonStyleable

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

    override fun setDrawableTint(drawableTint: ColorStateList?) {
        // no-op
    }

    override fun setTopColor(topColor: ColorStateList?) {
        // no-op
    }

    override fun handleAttributes(attrs: AttributeSet?): Boolean {
        return false
    }
}
