/*
 * Gives a RelativeLayout the shared button styling: the constructor hands its attributes to
 * ViewUtils.initButtonStyle, and every background passes through ViewUtils.tintDrawable with the
 * stored tint. Setting a tint re-submits the current background. Drawable tint and top colour are
 * accepted but ignored.
 */
package com.talrerel.osmose.android.util.views.layouts

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.widget.RelativeLayout
import app.catalog.actions.ViewUtils
import app.showcase.ButtonStyleable

class TalrerelRelativeLayout : RelativeLayout, ButtonStyleable {
    /**
     * Still null while the RelativeLayout super constructor runs, so any background set during
     * that call reaches tintDrawable with no tint.
     */
    private var backgroundTint: ColorStateList? = null

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        ViewUtils.initButtonStyle(this, attrs)
    }

    override fun handleAttributes(attrs: AttributeSet?) = false

    override fun setBackground(background: Drawable?) {
        super.setBackground(ViewUtils.tintDrawable(background, backgroundTint, false))
    }

    override fun setBackgroundTint(backgroundTint: ColorStateList?) {
        this.backgroundTint = backgroundTint
        // Only a non-null tint re-submits the background; clearing the tint leaves the current
        // drawable as it is.
        if (this.backgroundTint != null) {
            ViewUtils.setBackgroundPreservingPadding(this, background)
        }
    }

    override fun setDrawableTint(drawableTint: ColorStateList?) = Unit
    override fun setTopColor(topColor: ColorStateList?) = Unit
}
