/*
 * A button that styles itself from attributes at construction and takes colours through
 * ButtonStyleable: a top colour for its text, a tint for its compound drawables and one for its
 * background. Each tint is stored first, then the current drawables or background are passed again
 * through the overridden setters, which apply it.
 */
package com.talrerel.osmose.android.util.views

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import androidx.annotation.DrawableRes
import androidx.appcompat.widget.AppCompatButton
import app.catalog.actions.ViewUtils
import app.base.android.helpers.getTypeface
import app.showcase.ButtonStyleable
import app.configurator3.getFlavorString
import com.talrerel.osmose.android.jcbordelet.R

class TalrerelButton(context: Context, attrs: AttributeSet) : AppCompatButton(context, attrs), ButtonStyleable {
  /**
   * Once a top colour is set, handleAttributes reports false even if the text colour still looks
   * default.
   */
  private var hasTopColor = false
  private var drawableTintList: ColorStateList? = null
  private var backgroundTintList: ColorStateList? = null

  fun setCompoundDrawableResources(@DrawableRes start: Int, @DrawableRes top: Int, @DrawableRes end: Int, @DrawableRes bottom: Int) {
    // Resource ids go through getDrawableOrNull; the platform's intrinsic-bounds setter calls
    // setCompoundDrawables, so the stored drawable tint applies.
    setCompoundDrawablesWithIntrinsicBounds(
            ViewUtils.getDrawableOrNull(context, start),
            ViewUtils.getDrawableOrNull(context, top),
            ViewUtils.getDrawableOrNull(context, end),
            ViewUtils.getDrawableOrNull(context, bottom))
  }

  override fun setTopColor(colorStateList: ColorStateList?) {
    colorStateList?.let {
      hasTopColor = true
      setTextColor(colorStateList)
    }
  }

  override fun handleAttributes(attrs: AttributeSet?): Boolean {
    return !hasTopColor && ViewUtils.isTextColorDefault(this)
  }

  override fun setDrawableTint(tint: ColorStateList?) {
    drawableTintList = tint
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
    // Absolute sides are set first, then relative ones with left and right swapped in RTL; a
    // missing relative setter is retried unswapped and otherwise ignored.
    super.setCompoundDrawables(sLeftDrawable, sTopDrawable, sRightDrawable, sBottomDrawable)
    try {
      if (layoutDirection != View.LAYOUT_DIRECTION_RTL) {
        setCompoundDrawablesRelative(sLeftDrawable, sTopDrawable, sRightDrawable, sBottomDrawable)
      } else {
        setCompoundDrawablesRelative(sRightDrawable, sTopDrawable, sLeftDrawable, sBottomDrawable)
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
    // A null tint is only stored; the current background stays as it is until a new one is set.
    if (tint != null) {
      ViewUtils.setBackgroundPreservingPadding(this, background)
    }
  }

  override fun setBackground(background: Drawable?) {
    super.setBackground(ViewUtils.tintDrawable(background, backgroundTintList, false))
  }

  init {
    ViewUtils.applyCustomSideDrawables(this, attrs)
    ViewUtils.initButtonStyle(this, attrs)

    // Skipped in the layout editor; a null typeface from the attributes or the flavour's button
    // font name leaves the default font.
    if (!isInEditMode) {

      // Font
      context.getTypeface(attrs, context.getFlavorString(R.string.font_buttons))?.let {
        typeface = it
      }
    }
  }
}
