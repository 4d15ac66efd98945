/*
 * Adapts the text-submission listener to the datasheet: the submitted text is ignored, and only
 * the tag is passed to setPosition2.
 */
package com.talrerel.osmose.android.activities.fragments.datasheet

import app.listener.TextListener

/**
 * Opens the album of [fragment] at the tapped photo; [tag] is the photo's position in the strip.
 */
class AlbumListener(private val fragment: DatasheetFragment) : TextListener {
    override fun onTextSubmitted(text: String?, tag: Int) {
        fragment.setPosition2(tag)
    }
}
