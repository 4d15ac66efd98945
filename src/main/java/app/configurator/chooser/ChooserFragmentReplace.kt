/*
 * Replaces the holder's content area with the navigation fragment for a menu item. Animated
 * changes slide in from the left or right, depending on fromLeft. Non-animated changes still
 * cross-fade using the platform fade animations.
 */
package app.configurator.chooser

import androidx.fragment.app.FragmentTransaction
import app.chooser.items.ChooserMenuItem
import com.talrerel.osmose.android.activities.fragments.visualization.choosers.Chooser_Container
import com.talrerel.osmose.android.activities.fragments.visualization.choosers.Chooser_Container.ChooserViewHolder
import com.talrerel.osmose.android.jcbordelet.R

internal class ChooserFragmentReplace
constructor(
  private val animate: Boolean,
  private val fromLeft: Boolean,
  private val container: Chooser_Container,
  private val holder: ChooserViewHolder,
  private val item: ChooserMenuItem,
) : (FragmentTransaction) -> Unit {

  override fun invoke(transaction: FragmentTransaction) {
    if (animate) {
      if (fromLeft) {
        transaction.setCustomAnimations(
          R.anim.slide_in_left, R.anim.slide_out_left)
      } else {
        transaction.setCustomAnimations(
          R.anim.slide_in_right, R.anim.slide_out_right)
      }
    } else {
      transaction.setCustomAnimations(
        android.R.anim.fade_in, android.R.anim.fade_out)
    }
    // The animations are set before replace because setCustomAnimations only affects operations
    // added after it in the transaction.
    transaction.replace(holder.contentContainer.id, container.getOrCreateNavigation(item))
  }

}
