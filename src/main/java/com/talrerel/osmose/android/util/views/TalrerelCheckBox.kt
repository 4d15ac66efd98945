/*
 * Applies styling from attributes at construction and receives text colour and tints through
 * ButtonStyleable, storing each tint and re-running the current drawables or background through
 * the overridden setters so it takes effect.
 */
package com.talrerel.osmose.android.util.views

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatCheckBox
import app.catalog.actions.ViewUtils
import app.base.android.helpers.getTypeface
import app.showcase.ButtonStyleable
import app.configurator3.getFlavorString
import com.talrerel.osmose.android.jcbordelet.R

/**
 * Check box with the same drawable and background tinting as TalrerelButton, using the general
 * font.
 */
class TalrerelCheckBox(
  context: Context,
  attrs: AttributeSet
) : AppCompatCheckBox(context, attrs), ButtonStyleable {
  private var drawableTintList: ColorStateList? = null
  private var backgroundTintList: ColorStateList? = null

  override fun setTopColor(colorStateList: ColorStateList?) {
    colorStateList?.let { setTextColor(colorStateList) }
  }

  /**
   * Unlike TalrerelButton, a set top colour is not remembered, so the result depends only on
   * whether the text colour looks default.
   */
  override fun handleAttributes(attrs: AttributeSet?): Boolean {
    return ViewUtils.isTextColorDefault(this)
  }

  override fun setDrawableTint(tint: ColorStateList?) {
    drawableTintList = tint
    // Re-submits the current drawables so the new list tints them.
    compoundDrawables.let {
      setCompoundDrawables(it[0], it[1], it[2], it[3])
    }
    refreshDrawableState()
  }

  override fun setCompoundDrawables(leftDrawable: Drawable?, topDrawable: Drawable?, rightDrawable: Drawable?, bottomDrawable: Drawable?) {
    val sLeftDrawable = ViewUtils.tintDrawable(leftDrawable, drawableTintList, true)
    val sTopDrawable = ViewUtils.tintDrawable(topDrawable, drawableTintList, true)
    val sRightDrawable = ViewUtils.tintDrawable(rightDrawable, drawableTintList, true)
    val sBottomDrawable = ViewUtils.tintDrawable(bottomDrawable, drawableTintList, true)
    super.setCompoundDrawables(sLeftDrawable, sTopDrawable, sRightDrawable, sBottomDrawable)
    // A missing relative setter is retried unswapped; a second failure keeps only the absolute
    // drawables set above.
    try {
      // Start is the left drawable in LTR and for any other direction value, and the right one
      // only in RTL.
      when (layoutDirection) {
        View.LAYOUT_DIRECTION_LTR -> {
          setCompoundDrawablesRelative(sLeftDrawable, sTopDrawable, sRightDrawable, sBottomDrawable)
        }
        View.LAYOUT_DIRECTION_RTL -> {
          setCompoundDrawablesRelative(sRightDrawable, sTopDrawable, sLeftDrawable, sBottomDrawable)
        }
        else -> {
          setCompoundDrawablesRelative(sLeftDrawable, sTopDrawable, sRightDrawable, sBottomDrawable)
        }
      }
    } catch (ignored: NoSuchMethodError) {
      // Retry in the unswapped order
      try {
        setCompoundDrawablesRelative(sLeftDrawable, sTopDrawable, sRightDrawable, sBottomDrawable)
      } catch (ignored2: NoSuchMethodError) {}
    }
  }

  override fun setBackgroundTint(tint: ColorStateList?) {
    backgroundTintList = tint
    if (tint != null) {
      // Re-sets the background so setBackground tints it; a null tint leaves the current
      // background alone.
      ViewUtils.setBackgroundPreservingPadding(this, background)
    }
  }

  override fun setBackground(background: Drawable?) {
    super.setBackground(ViewUtils.tintDrawable(background, backgroundTintList, false))
  }

  init {
    ViewUtils.initButtonStyle(this, attrs)

    // In the layout editor the default font stays; otherwise the general font name from the
    // flavour strings, resolved with the attributes, is used if found.
    if (!isInEditMode) {
      val typeface = context.getTypeface(attrs, context.getFlavorString(R.string.font_general))
      typeface?.let { this.typeface = it }
    }

    // Passes the current text through setText again once style and typeface are in place.
    text = text
  }
}
