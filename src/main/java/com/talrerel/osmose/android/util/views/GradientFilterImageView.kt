/*
 * An image view that paints a GradientDrawable over its image when one is held, and resets the
 * drawable's bounds to the view's full size after each resize.
 */
package com.talrerel.osmose.android.util.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet

class GradientFilterImageView(context: Context, attrs: AttributeSet) : TalrerelImageView(context, attrs) {
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        gradient?.draw(canvas)
    }

    override fun onSizeChanged(width: Int, height: Int, oldWidth: Int, oldHeight: Int) {
        super.onSizeChanged(width, height, oldWidth, oldHeight)
        gradient?.setBounds(0, 0, width, height)
    }

    private val gradient: GradientDrawable? = null
}
