/*
 * An image view that adds state_bookmarked to its drawable state while bookmarked, so state-list
 * drawables can react. setBookmarked stores the flag and refreshes the state.
 */
package com.talrerel.osmose.android.util.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.talrerel.osmose.android.jcbordelet.R

class BookmarkButton : TalrerelImageView {
    private var bookmarked = false

    override fun onCreateDrawableState(extraSpace: Int): IntArray {
        // The extra slot gives mergeDrawableStates room for the added attribute.
        val drawableState = super.onCreateDrawableState(extraSpace + 1)
        if (bookmarked) {
            View.mergeDrawableStates(drawableState, STATE_BOOKMARKED)
        }
        return drawableState
    }

    fun setBookmarked(bookmarked: Boolean) {
        this.bookmarked = bookmarked
        refreshDrawableState()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    companion object {
        private val STATE_BOOKMARKED = intArrayOf(R.attr.state_bookmarked)
    }
}
