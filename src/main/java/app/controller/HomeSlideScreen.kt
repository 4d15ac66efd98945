package app.controller

import app.showcase.PhotoPointListener
import com.talrerel.osmose.android.activities.fragments.home.HomeSlideGridFragment

/**
 * Slide and grid display hooks that also listen for photo points.
 */
interface HomeSlideScreen  : PhotoPointListener {
    /**
     * Show slides.
     */
    fun showSlides()

    /**
     * Hide grid.
     */
    fun hideGrid()

    /**
     * Slide was clicked.
     */
    fun onSlideClicked()

    /**
     * Show grid of slide bindings.
     */
    fun showGrid(binding: HomeSlideGridFragment.UpdateMode?)
}
