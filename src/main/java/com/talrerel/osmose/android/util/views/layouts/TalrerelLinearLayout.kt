/*
 * A LinearLayout that reads button styling from its attributes through ViewUtils.initButtonStyle
 * and passes every background it is given through ViewUtils.tintDrawable with the stored tint. A
 * non-null tint reapplies the current background so it takes effect; top colour and drawable tint
 * are ignored.
 */
package com.talrerel.osmose.android.util.views.layouts

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.widget.LinearLayout

import app.catalog.actions.ViewUtils
import app.showcase.ButtonStyleable

class TalrerelLinearLayout : LinearLayout, ButtonStyleable {
    /**
     * Still null during the superclass constructor, so an XML background set there is passed a
     * null tint.
     */
    private var backgroundTint: ColorStateList? = null

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        ViewUtils.initButtonStyle(this, attrs)
    }

    override fun setBackground(background: Drawable?) {
        super.setBackground(ViewUtils.tintDrawable(background, backgroundTint, false))
    }

    override fun setBackgroundTint(backgroundTint: ColorStateList?) {
        this.backgroundTint = backgroundTint
        // A null tint is stored, but the current drawable is not reapplied.
        if (backgroundTint != null) {
            ViewUtils.setBackgroundPreservingPadding(this, background)
        }
    }

    override fun setTopColor(topColor: ColorStateList?) {}

    override fun setDrawableTint(drawableTint: ColorStateList?) {}

    override fun handleAttributes(attrs: AttributeSet?) = false
}
