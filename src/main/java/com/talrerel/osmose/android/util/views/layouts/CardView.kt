/*
 * Card view whose maximum elevation always follows its elevation; both are read from one styled
 * attribute at construction.
 */
package com.talrerel.osmose.android.util.views.layouts

import android.content.Context
import android.util.AttributeSet
import app.cache.ipc.StyleableIds

class CardView(
    context: Context,
    attrs: AttributeSet,
) : androidx.cardview.widget.CardView(context, attrs) {
    /** @inheritDoc */
    override fun setCardElevation(radius: Float) {
        maxCardElevation = radius
        super.setCardElevation(radius)
    }

    init {
        val a =
            context.obtainStyledAttributes(
                attrs,
                StyleableIds.attrsMain,
            )
        maxCardElevation =
            a.getDimension(4, maxCardElevation)
        // This assignment goes through the override above, which sets the maximum again. If the
        // attribute is absent, the current maximum is kept.
        cardElevation =
            a.getDimension(4, maxCardElevation)
        a.recycle()
    }
}
