/*
 * Gives a view a rounded-rectangle outline spanning its current width and height, which are read
 * on each call, with a radius fixed at construction.
 */
package app.catalog.actions

import android.graphics.Outline
import android.view.View
import android.view.ViewOutlineProvider

/**
 * Implementation to get a rounded rectangle as outline provider
 */
internal class RoundedOutlineProvider(private val radius: Float) : ViewOutlineProvider() {

    override fun getOutline(view: View, outline: Outline) {
        val left = 0
        val top = 0
        val right = view.width
        val bottom = view.height
        outline.setRoundRect(left, top, right, bottom, radius)
    }
}
