package app.listener

import com.talrerel.osmose.core.model.objects.server.Video

/**
 * Listener to receive event on [Video] selection.
 */
interface VideoListener {
    /**
     * Called with the clicked video.
     */
    fun onVideoClicked(video: Video?)
}
