/*
 * Sets the frame ratio to width times pixel ratio over height: 1920x1080 with ratio 1 gives about
 * 1.78, and height 0 falls back to 1.
 */
package com.talrerel.osmose.android.util.videoplayer

import com.google.android.exoplayer2.ui.AspectRatioFrameLayout

class AspectRatioUpdater(private val height: Int, private val width: Int, private val pixelRatio: Float) : (VideoPlayer.Holder) -> Unit {
    override operator fun invoke(holder: VideoPlayer.Holder) {
        val frame: AspectRatioFrameLayout = holder.aspectRatioFrame.value
        frame.setAspectRatio(if (height == 0) 1f else width * pixelRatio / height)
    }
}
