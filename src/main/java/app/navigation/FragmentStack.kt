/*
 * Keeps a stack of navigation items and shows the top one as a fragment in a single container,
 * caching one fragment per key. Showing an item either just rebinds the current top, or trims the
 * stack back to that item's earlier position, appends it, reuses or creates its fragment, replaces
 * the container's content and tells the ItemScreen listener the new hierarchy and slide direction.
 * Subclasses supply getKey and createFragment. The enabled flag stops all navigation, while clear
 * and tryClear still work.
 */
package app.navigation

import androidx.annotation.IdRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import app.catalog.actions.AnimationDirection
import app.catalog.actions.AnimationMode
import app.controller.ItemScreen
import app.controller.NavigationScreen
import com.google.common.collect.Lists
import com.talrerel.osmose.android.jcbordelet.R
import java.io.Serializable
import kotlin.math.max
import kotlin.math.min

abstract class FragmentStack<ITEM : FragmentStack.StackItem>(
        @param:IdRes private val containerId: Int,
        private val listener: ItemScreen<ITEM>,
        private val fragmentManagerProvider: FragmentManagerProvider,
        val targetedController: NavigationScreen.ScreenPlacement) {
    /**
     * The root is at index 0 and the top is at the end.
     */
    val hierarchy: MutableList<ITEM> = ArrayList(5)
    /**
     * Entries are removed together with their items in popFromLevel, except for the key of the
     * item being shown.
     */
    private val fragmentsByKey: HashMap<String, Fragment> = HashMap(5)

    var enabled = true

    val top: ITEM?
        get() = if (hierarchy.isEmpty()) null else hierarchy[hierarchy.size - 1]

    val previous: ITEM?
        get() = if (hierarchy.size < 2) null else hierarchy[hierarchy.size - 2]

    val isAtRoot: Boolean
        get() = hierarchy.size < 2

    /**
     * @return `false` if the stack is disabled or already at its root.
     */
    fun goBack(): Boolean {
        return navigateBack(false)
    }

    /**
     * @param atRoot `true` if the navigation should go directly to the root, `false` to go to the previous fragment.
     * @return `true` if the action was performed, `false` otherwise
     */
    fun navigateBack(atRoot: Boolean): Boolean {
        if (!enabled) return false
        if (isAtRoot) return false

        // With four items and atRoot false, this goes to index 2. Displaying an item already in
        // the hierarchy then trims everything above it.
        val indexToGoTo = if (atRoot) 0 else hierarchy.size - 2
        display(hierarchy[indexToGoTo])
        return true
    }

    /**
     * Pop from the hierarchy at the specified index.
     * @param level the index of the first item to remove (inclusive)
     * @param toMakeSureKeptKey a key for a fragment present in the removed elements that shall by kept nonetheless.
     * @return `true` if more than one item was removed
     */
    private fun popFromLevel(level: Int, toMakeSureKeptKey: String): Boolean {
        val size = hierarchy.size
        // Clamps level into the range 0 to size-1. A level of -1 therefore empties the whole
        // hierarchy, and an empty hierarchy simply removes nothing.
        val startingIndex = max(0, min(size - 1, level))

        var removed = 0
        val iterator = hierarchy.listIterator(startingIndex)
        while (iterator.hasNext()) {
            removed++
            val hierarchyItem = iterator.next()
            val hierarchyKey = getKey(hierarchyItem)
            // The fragment of the item about to be re-added is kept so it can be reused rather
            // than recreated.
            if (hierarchyKey != toMakeSureKeptKey)
                fragmentsByKey.remove(hierarchyKey)
            iterator.remove()
        }
        // Removing a single item does not count as a backward move. For example, with [A,B,C] and
        // a non-root display of A, three items are removed and this returns true.
        return removed > 1
    }

    fun display(itemToDisplay: ITEM, animType: AnimationMode = AnimationMode.ANIMATE) {
        showItem(itemToDisplay, false, false, animType)
    }

    private fun showItem(item: ITEM, isRoot: Boolean, isTransient: Boolean, animType: AnimationMode) {
        // Wraps the single item in a list so the list-based isTopMatching can be used.
        val toDisplay = Lists.newArrayList(item)
        if (!enabled || toDisplay.isEmpty())
            return


        // If the item is already on top, it is only rebound, or left alone when transient, with no
        // transaction. For a root display, this shortcut applies only when the hierarchy has at
        // most one item.
        if (isTopMatching(toDisplay, true) && (!isRoot || hierarchy.size <= 1)) {
            if (!isTransient)
                listener.bindItem(item, AnimationDirection.NORMAL)
            return
        }

        // Without a fragment manager nothing changes, not even the hierarchy.
        val fragmentManager = fragmentManagerProvider.fragmentManager ?: return

        // Clean up previous fragments from the older level.
        val animationDirection: AnimationDirection?
        val removedLevels: Int?
        var isPop: Boolean
        if (isRoot) {
            animationDirection = null
            removedLevels = -1
            // Level -1 clamps to 0, so a root display removes the whole hierarchy before the item
            // is pushed.
            isPop = popFromLevel(removedLevels, getKey(item))
        } else {
            animationDirection = null
            // If the item is already somewhere in the stack, the stack is cut from that index so
            // the item returns as the top. Otherwise nothing is removed and the item is pushed.
            removedLevels = if (isTopMatching(toDisplay, false)) hierarchy.indexOf(toDisplay[0]) else null
            isPop = false
        }
        if (removedLevels != null) {
            isPop = popFromLevel(removedLevels, getKey(item))
        }

        hierarchy.addAll(toDisplay)
        // The listener receives a copy, so it cannot change the stack through it.
        listener.onNavigationChanged(ArrayList(hierarchy))
        val fragmentKey = getKey(item)
        val fragment = fragmentsByKey[fragmentKey] ?: createFragment(item)
        fragmentsByKey[getKey(item)] = fragment
        // Transient items update the hierarchy and the fragment cache but get no transaction and
        // no binding.
        if (!isTransient) {
            var transaction = fragmentManager.beginTransaction()

            // Apply the slide animations if requested
            if (animType == AnimationMode.ANIMATE) {
                // A backward move slides to the right. A forward push slides to the left, but only
                // beyond the first item.
                if (isPop) {
                    transaction = transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_right)
                } else if (hierarchy.size > 1) {
                    transaction = transaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left)
                }
            }

            // Execute the transaction
            transaction.replace(containerId, fragment, getKey(item))
            transaction.commit()

            // Decide the direction passed with the item
            var resolvedDirection = animationDirection
            // The direction is REVERSE after a pop, NORMAL for a push beyond the root, and
            // otherwise null, as for the first item.
            if (isPop) {
                resolvedDirection = AnimationDirection.REVERSE
            } else if (hierarchy.size > 1) {
                resolvedDirection = AnimationDirection.NORMAL
            }

            listener.bindItem(item, resolvedDirection)

            // Clear the listener's items when coming from a transient item
            val prevItem = previous
            // After pushing past a transient item, the listener's items are cleared.
            if (!isPop && prevItem != null && prevItem.isTransient) {
                listener.clearItems()
            }
        }

    }

    protected abstract fun getKey(item: ITEM): String

    /**
     * Every item except the last is transient, so only the last one is committed and bound. When
     * clear is true, the first item is a root display that wipes the old stack. For example,
     * [A,B,C] with clear shows only C, over A and B.
     */
    fun displayAll(itemsToDisplay: List<ITEM>, animType: AnimationMode, clear: Boolean) {
        for ((index, item) in itemsToDisplay.withIndex()) {
            val isRoot = index == 0 && clear
            val isTransient = index != itemsToDisplay.size - 1
            showItem(item, isRoot, isTransient, animType)
        }
    }

    protected abstract fun createFragment(item: ITEM): Fragment

    fun clear() {
        hierarchy.clear()
        fragmentsByKey.clear()

        val fm = fragmentManagerProvider.fragmentManager
        if (fm != null) {
            val chooserFragment = fm.findFragmentById(containerId)
            if (chooserFragment != null) {
                // commitAllowingStateLoss lets this removal run even after the host's state has
                // been saved.
                fm.beginTransaction()
                        .remove(chooserFragment)
                        .commitAllowingStateLoss()
            }
        }
    }

    private fun isTopMatching(toDisplay: List<ITEM>, compareToTop: Boolean): Boolean {
        if (hierarchy.size < toDisplay.size || toDisplay.isEmpty()) return false

        // Matches toDisplay against the hierarchy ending either at the top or at the position of
        // toDisplay's last element. For a single item with compareToTop false, this only checks
        // that the item is present.
        var hierarchyIndex = if (compareToTop) hierarchy.size - 1 else hierarchy.indexOf(toDisplay[toDisplay.size - 1])
        if (hierarchyIndex < 0) return false

        for (i in toDisplay.indices.reversed()) {
            if (toDisplay[i] != hierarchy[hierarchyIndex]) return false
            hierarchyIndex--
        }

        return true
    }

    /**
     * Clears and returns true when there is no fragment manager, when the hierarchy is empty, or
     * when the action is not the user's and the listener is not empty.
     */
    fun tryClear(isUserAction: Boolean) =
            (fragmentManagerProvider.fragmentManager == null || !(isUserAction || listener.isEmpty()) || hierarchy.isEmpty())
                    .also { if (it) clear() }

    /**
     * Provides access to a [FragmentManager].
     */
    interface FragmentManagerProvider {
        val fragmentManager: FragmentManager?
    }

    /**
     * isTransient controls whether showItem commits a transaction and whether the listener's items
     * are cleared after leaving the item.
     */
    interface StackItem : Serializable {
        /**
         * @return `true` if the item is transient in the hierarchy.
         */
        val isTransient: Boolean
    }
}
