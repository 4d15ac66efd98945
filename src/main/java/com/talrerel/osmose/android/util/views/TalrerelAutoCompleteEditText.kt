/*
 * An autocomplete field that captures the activity's system UI visibility at construction and
 * writes it back to the root of its view hierarchy whenever editing ends: on IME done, focus loss,
 * back key release or detach. It registers itself as its own editor action listener and forwards
 * to a listener set from outside, and it tints its compound drawables and background with colours
 * supplied through ButtonStyleable.
 */
package com.talrerel.osmose.android.util.views

import android.app.Activity
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.View
import android.view.ViewParent
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import android.widget.TextView.OnEditorActionListener
import androidx.appcompat.widget.AppCompatAutoCompleteTextView
import app.catalog.actions.ViewUtils
import app.base.android.helpers.getTypeface
import app.showcase.ButtonStyleable
import app.configurator3.getFlavorString
import com.talrerel.osmose.android.jcbordelet.R

class TalrerelAutoCompleteEditText(context: Context) : AppCompatAutoCompleteTextView(context), OnEditorActionListener, ButtonStyleable {
  /**
   * Set through the overridden setOnEditorActionListener, since the platform's own listener slot
   * holds this view.
   */
  private var externalEditorActionListener: OnEditorActionListener? = null
  /**
   * Stays null when the context is not an Activity, which turns every restore into a no-op.
   */
  private var savedSystemUiVisibility: Int? = null
  private var drawableTintList: ColorStateList? = null
  private var backgroundTintList: ColorStateList? = null

  override fun setOnEditorActionListener(externalEditorActionListener: OnEditorActionListener) {
    this.externalEditorActionListener = externalEditorActionListener
  }

  override fun onEditorAction(v: TextView, actionId: Int, keyEvent: KeyEvent?): Boolean {
    // Restore the saved system UI visibility once the IME action completes
    if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_NULL) {
      restoreSystemUiVisibility()
    }
    externalEditorActionListener?.let {
      // Only the external listener can consume the action; without one, returning false leaves the
      // platform's default handling in place.
      if (it.onEditorAction(v, actionId, keyEvent)) {
        return true
      }
    }
    return false
  }

  private fun restoreSystemUiVisibility() {
    if (savedSystemUiVisibility != null) {
      var grandparent: ViewParent? = parent
      // Climbs to the outermost ancestor that is still a View, the hierarchy root; with no parent
      // at all the view writes to itself.
      while (grandparent?.parent is View) { grandparent = grandparent.parent }
      (grandparent as View? ?: this)
          .systemUiVisibility = savedSystemUiVisibility!!
    }
  }

  override fun setTopColor(colorStateList: ColorStateList?) {
    colorStateList?.let { setTextColor(colorStateList) }
  }

  override fun handleAttributes(attrs: AttributeSet?): Boolean {
    return ViewUtils.isTextColorDefault(this)
  }

  /**
   * Re-submits the current drawables so the overridden setCompoundDrawables tints them with the
   * new list.
   */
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
    // Applied as absolute left and right first, then as relative start and end; in RTL the right
    // drawable becomes start so both settings agree.
    super.setCompoundDrawables(sLeftDrawable, sTopDrawable, sRightDrawable, sBottomDrawable)
    // A missing relative setter is tolerated: after one unswapped retry, the absolute drawables
    // set above remain.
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
    // Re-setting the current background routes it through setBackground below to pick up the tint;
    // a null tint only clears the stored list for later backgrounds.
    if (tint != null) {
      ViewUtils.setBackgroundPreservingPadding(this, background)
    }
  }

  override fun setBackground(background: Drawable?) {
    super.setBackground(ViewUtils.tintDrawable(background, backgroundTintList, false))
  }

  override fun onDetachedFromWindow() {
    ViewUtils.hideKeyboard(this)

    restoreSystemUiVisibility()

    super.onDetachedFromWindow()
  }

  override fun onFocusChanged(focused: Boolean, direction: Int, previouslyFocusedRect: Rect?) {
    if (!focused) {
      restoreSystemUiVisibility()
    }
    super.onFocusChanged(focused, direction, previouslyFocusedRect)
  }

  override fun onKeyPreIme(keyCode: Int, event: KeyEvent): Boolean {
    if (event.keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
      restoreSystemUiVisibility()
    }
    return super.onKeyPreIme(keyCode, event)
  }

  init {
    if (context is Activity) {
      val window = context.window
      val decorView = window.decorView
      savedSystemUiVisibility = decorView.systemUiVisibility
    }

    super.setOnEditorActionListener(this)
    // Suggestions appear after a single typed character.
    threshold = 1

    ViewUtils.initButtonStyle(this, /* attrs= */null)

    if (!isInEditMode) {
      val typeface = context.getTypeface(/* set= */null, context.getFlavorString(R.string.font_general))

      typeface?.let {
        this.typeface = it
      }
    }

    // Reassigns the text so it passes through setText again after the style and typeface above are
    // applied.
    text = text
  }
}
