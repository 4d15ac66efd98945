/*
 * Sizes a TextureView to the largest box of the set ratio that fits its measured space. Until a
 * ratio is set, it fills the space.
 */
package com.talrerel.osmose.android.util.views

import android.content.Context
import android.util.AttributeSet
import android.view.TextureView

/**
 * TextureView that keeps the aspect ratio of the camera preview, fitting inside the space it is
 * given.
 */
class AutoFitTextureView(context: Context, attrs: AttributeSet) : TextureView(context, attrs) {

    private var ratioWidth = 0
    private var ratioHeight = 0

    /**
     * Sets the aspect ratio as width over height; only the ratio matters, not the sizes.
     */
    fun setAspectRatio(width: Int, height: Int) {
        ratioWidth = width
        ratioHeight = height
        requestLayout()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val width = MeasureSpec.getSize(widthMeasureSpec)
        val height = MeasureSpec.getSize(heightMeasureSpec)
        // A zero in either part means no ratio, and this branch also avoids dividing by zero.
        if (ratioWidth == 0 || ratioHeight == 0) {
            setMeasuredDimension(width, height)
        } else if (width < height * ratioWidth / ratioHeight) {
            // Width-bound case: a 1080×1920 space with ratio 4:3 would need a width of 2560, so it
            // measures 1080×810.
            setMeasuredDimension(width, width * ratioHeight / ratioWidth)
        } else {
            // Height-bound case: a 1920×1080 space with ratio 4:3 measures 1440×1080. Integer
            // division rounds down.
            setMeasuredDimension(height * ratioWidth / ratioHeight, height)
        }
    }
}
