/*
 * A FrameLayout that reads button styling from its attributes through ViewUtils.initButtonStyle
 * and passes every background through ViewUtils.tintDrawable with the stored tint. Unlike the
 * constraint, grid and linear variants, every setBackgroundTint call reapplies the current
 * background, including with a null tint; top colour and drawable tint are ignored, and
 * handleAttributes returns false.
 */
package com.talrerel.osmose.android.util.views.layouts

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.widget.FrameLayout

import app.catalog.actions.ViewUtils
import app.showcase.ButtonStyleable

class TalrerelFrameLayout : FrameLayout, ButtonStyleable {
    private var backgroundTint: ColorStateList? = null

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        ViewUtils.initButtonStyle(this, attrs)
    }

    override fun setBackground(background: Drawable?) {
        super.setBackground(ViewUtils.tintDrawable(background, backgroundTint, false))
    }

    override fun setBackgroundTint(backgroundTint: ColorStateList?) {
        this.backgroundTint = backgroundTint
        ViewUtils.setBackgroundPreservingPadding(this, background)
    }

    override fun setTopColor(topColor: ColorStateList?) {}

    override fun setDrawableTint(drawableTint: ColorStateList?) {}

    override fun handleAttributes(attrs: AttributeSet?) = false
}
