package app.listener

import com.talrerel.osmose.core.model.objects.server.HomeSlide

/**
 * Listener to receive event on [HomeSlide] click.
 */
interface SlideListener {
    /**
     * Position of the clicked slide.
     */
    fun onSlideClicked(slide: HomeSlide?, position: Int)
}
