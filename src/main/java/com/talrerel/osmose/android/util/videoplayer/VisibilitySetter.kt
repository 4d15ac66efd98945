/*
 * Makes the holder's view visible once the player reaches the ready state; it never hides the
 * view.
 */
package com.talrerel.osmose.android.util.videoplayer

import android.view.View
import com.google.android.exoplayer2.Player

class VisibilitySetter (private val state: Int) : (VideoPlayer.Holder) -> Unit {
    override fun invoke(holder: VideoPlayer.Holder) {
        if (holder.view.visibility != View.VISIBLE && state == Player.STATE_READY) {
            holder.view.visibility = View.VISIBLE
        }
    }
}
