/*
 * Subclasses supply the search state holder, the stack building in onOpened and the saving and
 * restoring of the search; the base routes the SearchScreen calls to that holder, which is built
 * on first use. openContainer has to come first: it records the container and manager, hands the
 * container id to the holder as pageIndex, calls onOpened and only then marks the screen ready.
 * Registered items land in screenListeners, and unbind disposes the keyed loads and drops the
 * manager.
 */
package app.cart.controller

import android.os.Bundle
import android.view.View
import androidx.fragment.app.FragmentManager
import app.configurator2.SubscriptionBag
import app.controller.NavigationScreen
import app.controller.SearchScreen
import app.navigation.FragmentStack
import com.talrerel.osmose.android.activities.fragments.BaseFragment
import java.util.HashSet

/**
 * Base for the screens with a search panel: keeps the search state holder, the keyed loads, the
 * listeners and the views of the panel, and opens the screen in its container.
 */
abstract class AbstractSearchScreen<ITEM : FragmentStack.StackItem, BUTTON : Enum<*>, SEARCH>(
    instanceKey: NavigationScreen.ScreenPlacement
) : ActivityFragmentBase(instanceKey), SearchScreen<ITEM, BUTTON>, FragmentStack.FragmentManagerProvider {

    /** Loads keyed by type; a new load of a type cancels the running one. */
    val subscriptions = SubscriptionBag()

    /** Listeners added through [addListener]. */
    val screenListeners: MutableSet<Any> = HashSet()

    /**
     * Set by openContainer and cleared by unbind; while it is null, fragmentManager falls back to
     * the activity's, and gives null when there is no activity either.
     */
    private var manager: FragmentManager? = null

    /** Container the screen was opened in. */
    var containerId: Int = View.NO_ID

    /** Search state, created on first access by [createNavigationController]. */
    val navigationData: SearchScreen.SearchStateHolder<ITEM, BUTTON, *> by lazy { createNavigationController() }

    /** The search state as the screen types it. */
    open val navigationController: SearchScreen.SearchStateHolder<ITEM, BUTTON, *>
        get() = navigationData

    /**
     * Views the screen holds as focused; setFocusedView keeps at most one in it.
     */
    override val focusedViews: MutableSet<View> = HashSet()

    override val itemViews: MutableSet<View> = HashSet()

    override val fragmentManager: FragmentManager?
        get() = manager ?: activity?.supportFragmentManager

    abstract fun createNavigationController(): SearchScreen.SearchStateHolder<ITEM, BUTTON, *>

    /** Called once the screen has its container; builds the stacks of the screen. */
    abstract fun onOpened()

    abstract fun saveSearchState(outState: Bundle)

    abstract fun restoreSearchState(savedState: Bundle)

    open fun addListener(listener: Any) {
        screenListeners.add(listener)
    }

    open fun removeListener(listener: Any) {
        screenListeners.remove(listener)
    }

    /** A view (fragment) following this screen was added: it is the [addListener] registration. */
    override fun onItemAdded(item: Any) = addListener(item)

    /** A view (fragment) following this screen went away: it is the [removeListener] call. */
    override fun onItemRemoved(item: Any) = removeListener(item)

    /** Empties the fields of the screen's search. */
    override fun clearSearch() {
        navigationData.getSearch().reset()
    }

    /** Shows the screen's fragments in [index], the container view id: it is [openContainer]. */
    override fun displayFragment(index: Int, style: BaseFragment.OpeningMode, fragmentManager: FragmentManager) =
        openContainer(index, style, fragmentManager)

    /** Receives the items of the screen's stack after its navigation changed. */
    override fun onNavigationChanged(newNavigation: ArrayList<ITEM>) {
    }

    /**
     * Opens the screen in [containerId] with [mode]; [fragmentManager] falls back to the activity's
     * when none is given.
     */
    fun openContainer(containerId: Int, mode: BaseFragment.OpeningMode, fragmentManager: FragmentManager?) {
        this.containerId = containerId
        // The stacks built in onOpened take the container id from the search state's pageIndex.
        navigationData.pageIndex = containerId
        // Stored before onOpened, so the stacks built there reach it through fragmentManager.
        this.manager = fragmentManager
        openingMode = mode
        onOpened()
        // ready is set only once onOpened has returned, so it stays unchanged if onOpened throws.
        ready = true
    }

    /** Binds the item on top of the stack again. */
    fun refreshCurrent() {
        // Nothing is bound when the holder has no items state or its stack is empty.
        val top = navigationData.itemsState?.top ?: return
        bindItem(top, null)
    }

    override fun selectItem(item: ITEM) {
        // Does nothing until the holder has an items state.
        navigationData.itemsState?.display(item)
    }

    override fun setButtonState(button: BUTTON, isOn: Boolean) {
        navigationData.buttonStates.setRawState(button, isOn)
    }

    /** Empty while its stack shows no item. */
    override fun isEmpty(): Boolean = navigationData.itemsState?.top == null

    /** Leaving a transient item resets the search, as the screens' fragments close theirs. */
    override fun clearItems() = clearSearch()

    /** A click on a panel button turns its state over. */
    override fun onButtonClicked(button: BUTTON) {
        // The current checked state is read and its opposite set: a checked button becomes
        // unchecked.
        setButtonState(button, !navigationData.buttonStates.isChecked(button))
    }

    override fun setFocusedView(view: View) {
        // The set is emptied first, so only the newest view stays focused.
        focusedViews.clear()
        focusedViews.add(view)
    }

    override fun saveState(outState: Bundle) {
        // Base state first, then the search, into the same bundle; restoreState keeps that order.
        super.saveState(outState)
        saveSearchState(outState)
    }

    override fun restoreState(bundle: Bundle?) {
        super.restoreState(bundle)
        // A null bundle still passes through the base restore but skips the search restore.
        bundle?.let { restoreSearchState(it) }
    }

    override fun unbind() {
        // Running loads are disposed before the manager is dropped and the base unbinds.
        subscriptions.disposeAll()
        manager = null
        super.unbind()
    }
}
