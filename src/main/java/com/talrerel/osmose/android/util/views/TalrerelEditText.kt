/*
 * A text field that styles itself through the shared button-style helpers and puts the window's
 * system UI visibility back to what it was when the view was built, whenever editing ends. When
 * created from an Activity, the constructor captures the decor view's flags. restoreUiVisibility
 * reapplies them on a done or enter action, on losing focus, on a back-key release before the IME,
 * and on detach. The view registers itself as the platform editor-action listener and forwards to
 * any listener callers set, and on focus loss it reports the text to an optional callback.
 * Backgrounds and compound drawables are tinted each time they are set.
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
import android.view.inputmethod.EditorInfo
import android.widget.TextView

import com.google.android.material.textfield.TextInputEditText
import com.talrerel.osmose.android.jcbordelet.R

import app.catalog.actions.ResourceHelper
import app.catalog.actions.ViewUtils
import app.showcase.ButtonStyleable
import app.configurator3.getFlavorString

open class TalrerelEditText : TextInputEditText, ButtonStyleable, TextView.OnEditorActionListener {
    /**
     * Null when the view was not created from an Activity context, which makes restoreUiVisibility
     * do nothing.
     */
    private var savedUiVisibility: Int? = null

    constructor(context: Context) : super(context, null) {
        init(context, null)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context, attrs)
    }

    private fun init(context: Context, attrs: AttributeSet?) {
        if (context is Activity) {
            val window = context.window
            val decorView = window.decorView
            savedUiVisibility = decorView.systemUiVisibility
        }
        // Goes to super because the override below only stores an outside listener; this view must
        // stay the real listener so onEditorAction can restore the flags before forwarding.
        super.setOnEditorActionListener(this)
        ViewUtils.applyCustomSideDrawables(this, attrs)
        ViewUtils.initButtonStyle(this, attrs)
        if (!isInEditMode) {
            ResourceHelper.getTypeface(getContext(), attrs, context.getFlavorString(R.string.font_general))
                ?.let { typeface -> setTypeface(typeface) }
        }
        setText(text)
    }

    protected fun restoreUiVisibility() {
        if (savedUiVisibility != null) {
            var rootView: View? = null
            // Walk up to the outermost parent that is still a view
            var ancestor = parent
            // Stops at the top ancestor whose own parent is not a View, normally the window's root
            // view; with no parent at all the flags are applied to this view instead.
            while (ancestor != null && ancestor.parent is View) {
                ancestor = ancestor.parent
            }
            if (ancestor != null) {
                rootView = ancestor as View
            }
            (if (rootView == null) this else rootView).systemUiVisibility = savedUiVisibility!!
        }
    }

    override fun onDetachedFromWindow() {
        // The keyboard is hidden and the flags restored before super runs, while the view is still
        // attached to its hierarchy.
        ViewUtils.hideKeyboard(this)
        restoreUiVisibility()
        super.onDetachedFromWindow()
    }

    override fun onEditorAction(
            v: TextView, actionId: Int,
            event: KeyEvent?
        ): Boolean {
        // IME_NULL covers the plain enter key as well as an explicit done action.
        if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_NULL) {
            restoreUiVisibility()
        }
        // Returns the outside listener's result, or false when none is set, so the default IME
        // handling still runs.
        if (externalEditorListener != null && externalEditorListener!!.onEditorAction(v, actionId, event)
        ) {
            return true
        }
        return false
    }

    override fun onFocusChanged(
            focused: Boolean, direction: Int,
            previouslyFocusedRect: Rect?
    ) {
        if (!focused) {
            restoreUiVisibility()
            // Null text is reported as an empty string, so the callback always receives a non-null
            // value.
            val currentText = text
                ?: ""
            if (editTextListener != null) {
                editTextListener!!(context, currentText.toString())
            }
        }
        super.onFocusChanged(focused, direction, previouslyFocusedRect)
    }

    override fun onKeyPreIme(keyCode: Int, event: KeyEvent): Boolean {
        // Only the key release counts, so one back press restores once; returning super's result
        // keeps the normal back handling that closes the IME.
        if (event.keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
            restoreUiVisibility()
        }
        return super.onKeyPreIme(keyCode, event)
    }

    override fun setBackground(background: Drawable?) {
        super.setBackground(ViewUtils.tintDrawable(background, this.backgroundTint, false))
    }

    // ButtonStyleable

    private var backgroundTint: ColorStateList? = null

    override fun setBackgroundTint(backgroundTint: ColorStateList?) {
        this.backgroundTint = backgroundTint
        // A null tint leaves the current background untouched; a non-null one re-sets it so
        // setBackground above applies the tint.
        if (backgroundTint != null) {
            ViewUtils.setBackgroundPreservingPadding(this, background)
        }
    }

    private var drawableTint: ColorStateList? = null

    override fun setDrawableTint(drawableTint: ColorStateList?) {
        this.drawableTint = drawableTint
        // Re-setting the same drawables routes them through setCompoundDrawables, which applies
        // the new tint to each.
        val drawables = compoundDrawables
        setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3])
        refreshDrawableState()
    }

    override fun setCompoundDrawables(
            left: Drawable?, top: Drawable?,
            right: Drawable?, bottom: Drawable?
    ) {
        var left = left
        var top = top
        var right = right
        var bottom = bottom
        left = ViewUtils.tintDrawable(left, this.drawableTint, true)
        top = ViewUtils.tintDrawable(top, this.drawableTint, true)
        right = ViewUtils.tintDrawable(right, this.drawableTint, true)
        bottom = ViewUtils.tintDrawable(bottom, this.drawableTint, true)
        super.setCompoundDrawables(left, top, right, bottom)
        try {
            // The relative set maps start and end from the layout direction: in right-to-left
            // layout the right drawable becomes start, so both APIs show the same drawables on the
            // same sides.
            if (layoutDirection != View.LAYOUT_DIRECTION_RTL) {
                setCompoundDrawablesRelative(left, top, right, bottom)
            } else {
                setCompoundDrawablesRelative(right, top, left, bottom)
            }
        } catch (ignored: NoSuchMethodError) {
            // On a missing-method error the relative set is tried once more without the swap; if
            // that also fails, only the absolute drawables set above remain.
            try {
                setCompoundDrawablesRelative(left, top, right, bottom)
            }// All attempts failed. Do no set the drawables.
            catch (alsoIgnored: NoSuchMethodError) {
            }
        }
    }

    override fun setTopColor(topColor: ColorStateList?) {
        // A null color keeps the current text color.
        if (topColor != null) {
            setTextColor(topColor)
        }
    }

    override fun handleAttributes(attrs: AttributeSet?): Boolean {
        // The attributes are not read; the result only reports whether the text color is still the
        // default.
        return ViewUtils.isTextColorDefault(this)
    }

    // OnEditorActionListener
    private var externalEditorListener: TextView.OnEditorActionListener? = null

    /**
     * Stores the listener instead of registering it; onEditorAction calls it after its own
     * handling.
     */
    override fun setOnEditorActionListener(externalListener: TextView.OnEditorActionListener?) {
        externalEditorListener = externalListener
    }

    private var editTextListener: ((Context, String) -> Unit)? = null

    /**
     * The callback receives the context and the current text each time the view loses focus.
     */
    fun setEditTextListener(editTextListener: ((Context, String) -> Unit)?) {
        this.editTextListener = editTextListener
    }
}
