/*
 * Fragment transaction body for a catalog tab switch. It optionally applies the presenter's enter
 * and exit tab animations. It then either replaces the container's content with the new fragment
 * or, when none was given, removes the fragment currently in that container.
 */
package app.catalog.child.mappers

import androidx.fragment.app.FragmentTransaction
import app.cart.controller.MultiCatalogPresenter
import com.talrerel.osmose.android.activities.fragments.catalog.CatalogFragment

class ReplaceCatalogFragmentAction(
    private val fragment: CatalogFragment?,
    private val parent: ControllerChangeHandler,
    private val entry: CatalogTopBarHolder,
    private val controller: MultiCatalogPresenter,
) : (FragmentTransaction) -> Unit {
    override fun invoke(transaction: FragmentTransaction) {
        if (parent.animated) {
            transaction.setCustomAnimations(controller.tabAnimation.first, controller.tabAnimation.second)
        }

        if (fragment == null) {
            // The lookup uses the parent fragment's child manager and the container id; an empty
            // container leaves the transaction without a remove.
            val previous = parent.fragment.childFragmentManager.findFragmentById(entry.container.id)
            if (previous != null) {
                transaction.remove(previous)
            }
        } else {
            transaction.replace(entry.container.id, fragment)
        }
    }
}
