/*
 * Shows or hides the search container. It shows only when searchVisible is set and search is
 * enabled: the controller is enabled, navigation animates out and the container slides in. Every
 * other case hides: the keyboard is dismissed, the controller is disabled, navigation animates
 * back and the container moves to the bottom.
 */
package app.chooser.search

import com.talrerel.osmose.android.activities.fragments.visualization.choosers.navigation.ChooserNavigation_Base
import app.catalog.actions.AnimationBuilder
import app.catalog.actions.AnimationMode
import app.catalog.actions.AnimationType
import app.catalog.actions.ViewUtils

class ToggleSearchPanel(val chooser: ChooserNavigation_Base, val searchVisible: Boolean, val instant: Boolean) : (ChooserNavigation_Base.SearchViewHolder) -> Unit {
    override fun invoke(searchViewHolder: ChooserNavigation_Base.SearchViewHolder) {
        if (searchVisible && chooser.searchState.flags.isEnabled) {
            chooser.chooserController?.setEnabled(true)
            searchViewHolder.animateNavigation(false, AnimationMode.ANIMATE)
            AnimationBuilder(searchViewHolder.searchContainer, AnimationType.FROM_SIDE_VERTICAL, null).start()
        } else {
            // Results are cleared only on an animated hide with search enabled, so an instant hide
            // keeps them.
            if (chooser.searchState.flags.isEnabled && !instant) {
                chooser.chooserController!!.clearResults()
            }
            ViewUtils.hideKeyboard(chooser.requireActivity().currentFocus)
            chooser.chooserController?.setEnabled(false)
            searchViewHolder.animateNavigation(true, AnimationMode.ANIMATE)

            AnimationBuilder(searchViewHolder.searchContainer, AnimationType.TO_THE_BOTTOM, null).apply {
                // The instant flag affects only the container animation, while navigation still
                // uses ANIMATE.
                if (instant) {
                    setAnimType(AnimationMode.INSTANT)
                }
            }.start()
        }
    }
}
