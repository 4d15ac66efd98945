/*
 * Removes one fragment in a transaction, with the platform fade animations set first so that they
 * apply to the removal.
 */
package app.configurator.chooser

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction

internal class FragmentRemove(private val fragment: Fragment) : (FragmentTransaction) -> Unit {

  override fun invoke(transaction: FragmentTransaction) {
    transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
    transaction.remove(fragment)
  }

}
