package app.home.buttons

import app.catalog.actions.AnimationMode
import app.popup.ItemPopupView
import com.talrerel.osmose.android.activities.fragments.home.HomeFragment

/**
 * Make furniture popup visible if a furniture is currently displayed.
 * Reset the actual selected point otherwise.
 */
class FurnitureDisplayAction(val fragment: HomeFragment) : (HomeViewBinding) -> Unit {
    /**
     * A null currentFurniture means nothing is displayed, so the point selection is cleared
     * instead.
     */
    override fun invoke(binding: HomeViewBinding) {
        fragment.currentFurniture?.let {
            binding.popup().show(
                fragment,
                ItemPopupView.FurnitureItem(it),
                AnimationMode.ANIMATE
            )
        } ?: run {
            fragment.homeController!!.selectPoint(fragment, null)
        }
    }
}
