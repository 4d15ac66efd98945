/*
 * Keeps a bookmarked flag and adds state_bookmarked to the drawable state while it is true.
 * setBookmarked stores the flag and calls refreshDrawableState, which rebuilds the state through
 * onCreateDrawableState.
 */
package com.talrerel.osmose.android.util.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.talrerel.osmose.android.jcbordelet.R

/** An [TalrerelImageView] with an associated state: bookmarked or not.  */
class BookmarkImageView : TalrerelImageView {
    private var bookmarked = false
    override fun onCreateDrawableState(extraSpace: Int): IntArray {
        // extraSpace + 1 leaves the free slot that mergeDrawableStates fills with the bookmarked
        // attribute.
        val drawableState = super.onCreateDrawableState(extraSpace + 1)
        if (bookmarked) {
            View.mergeDrawableStates(drawableState, STATE_BOOKMARKED)
        }
        return drawableState
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    fun setBookmarked(bookmarked: Boolean) {
        this.bookmarked = bookmarked
        refreshDrawableState()
    }

    companion object {
        private val STATE_BOOKMARKED = intArrayOf(R.attr.state_bookmarked)
    }
}
