package app.controller

import app.listener.TextListener
import com.talrerel.osmose.core.model.objects.server.Photo

/**
 * Screen that lists photos and also receives text events.
 */
interface PhotoScreen : TextListener {
    /**
     * Initialize.
     */
    fun init()

    /**
     * Photos of the screen.
     */
    fun getPhotos(): MutableList<Photo>

    /**
     * Configuration has some photos.
     */
    fun hasPhotos(): Boolean
}
