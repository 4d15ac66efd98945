/*
 * An image view that defers a Glide load until it has a non-zero size and tints its background and
 * image like the other styled views. set stores the request and tries to load it; onSizeChanged
 * retries, so a request set before layout runs once the view is measured. Detaching drops the
 * stored request. The drawable tint becomes a multiply color filter chosen for the current
 * drawable state.
 */
package com.talrerel.osmose.android.util.views

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatImageView

import app.catalog.actions.ViewUtils
import app.showcase.ButtonStyleable

import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder

open class TalrerelImageView : AppCompatImageView, ButtonStyleable {

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        ViewUtils.initButtonStyle(this, attrs)
    }

    private fun loadPendingImage() {
        pendingLoad?.let {
            // Keeps the request stored while either side is still zero, so onSizeChanged can apply
            // it later.
            if (width <= 0 || height <= 0) {
                return
            }
            if (useApplicationContext) {
                // Clears any request Glide already bound to this view before the new one is loaded
                // into it.
                Glide.with(this).clear(this)
            }
            // The request stays stored after loading, so each later size change loads it into the
            // view again.
            it.into(this)
        }
    }

    fun set(pendingLoad: RequestBuilder<*>) {
        this.pendingLoad = pendingLoad
        loadPendingImage()
    }

    /**
     * When set, any request already bound to this view is cleared before the pending load is applied.
     */
    var useApplicationContext = false

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // After detach a stored request is no longer loaded, even if the view is resized.
        pendingLoad = null
    }

    override fun onSizeChanged(
            w: Int, h: Int, oldw: Int,
            oldh: Int
    ) {
        super.onSizeChanged(w, h, oldw, oldh)
        loadPendingImage()
    }

    private var pendingLoad: RequestBuilder<*>? = null

    // ButtonStyleable

    private var backgroundTint: ColorStateList? = null

    override fun setBackgroundTint(backgroundTint: ColorStateList?) {
        this.backgroundTint = backgroundTint
        // A null tint leaves the current background as it is.
        if (backgroundTint != null) {
            ViewUtils.setBackgroundPreservingPadding(this, background)
        }
    }

    override fun setBackground(background: Drawable?) {
        super.setBackground(ViewUtils.tintDrawable(background, backgroundTint, false))
    }

    private var drawableTint: ColorStateList? = null

    override fun setDrawableTint(drawableTint: ColorStateList?) {
        this.drawableTint = drawableTint
        refreshDrawableState()
    }

    override fun handleAttributes(attrs: AttributeSet?) = false

    override fun setTopColor(topColor: ColorStateList?) {
        // no-op
    }

    override fun drawableStateChanged() {
        super.drawableStateChanged()
        drawableTint?.let { tint ->
            if (tint.isStateful) {
                val defaultColor = tint.defaultColor
                // A stateful tint gives the color for the current state, falling back to its
                // default.
                val stateColor = tint.getColorForState(drawableState, defaultColor)
                setColorFilter(stateColor, PorterDuff.Mode.MULTIPLY)
            } else {
                setColorFilter(tint.defaultColor, PorterDuff.Mode.MULTIPLY)
            }
        }
    }
}
