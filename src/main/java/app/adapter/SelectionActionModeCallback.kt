package app.adapter

import android.util.Log
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.view.ActionMode
import d.a.a.a.b.o2.listitem.SortableItem
import java.util.ArrayList
import java.util.ConcurrentModificationException

/**
 * Handles action mode to select items.
 */
class SelectionActionModeCallback<I : SortableItem<*, *>>
/**
 * @param adapter The list containing items to manage.
 * @param callback Listener notified about action mode events, may be `null`.
 * @param mode The action mode to select items.
 */
constructor(
    val adapter: BaseItemAdapter<I>,
    var callback: SelectionActionListener?,
    val mode: SelectionMode
) : ActionMode.Callback {

    /**
     * Creates a callback without listener.
     *
     * @param adapter The list containing items to manage.
     * @param mode The action mode to select items.
     */
    constructor(adapter: BaseItemAdapter<I>, mode: SelectionMode) : this(adapter, null, mode)

    /**
     * Called when menu item is clicked.
     * @param item Representing the menu item that was clicked.
     * @return `true` if the callback consumed the action, `false` otherwise.
     */
    override fun onActionItemClicked(mode: ActionMode, item: MenuItem) =
        callback?.onMenuItemSelected(item.itemId) ?: false

    /**
     * Called when action mode is first created. The menu supplied will be used to generate action
     * buttons for the action mode.
     * @param mode ActionMode being created.
     * @param menu Menu used to populate action buttons.
     * @return true if the action mode should be created, false if entering this mode should be
     * aborted.
     */
    override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
        // Only an explicit `false` from the listener aborts; with no listener, action mode is
        // always created. On abort the selection is cleared so no items stay selected without an
        // action mode.
        if (callback?.onCreateActionMode(mode, menu) == false) {
            clearSelection(false)
            return false
        }
        // The mode is stored before `updateTitle`, which writes through `actionMode`.
        this.actionMode = mode
        state = SelectionState.OPENED
        updateTitle()
        return true
    }

    /**
     * @see ActionMode.Callback#onPrepareActionMode(ActionMode, Menu)
     */
    override fun onPrepareActionMode(mode: ActionMode, menu: Menu) = false

    /**
     * Called when an action mode is about to be exited and destroyed.
     */
    override fun onDestroyActionMode(mode: ActionMode) {
        // The listener is told before the selection is cleared, so it can still read the selected
        // items.
        callback?.onActionModeDestroyed()
        clearSelection(false)

        // Reset default variables.
        adapter.setMode(0)
        state = SelectionState.CLOSED
        actionMode = null
    }

    /**
     * Disable selection for all presented items.
     *
     * @param retried Whether this call already is the retry after a concurrent modification.
     *
     * @return True if adapter items had a selection, false otherwise.
     */
    fun clearSelection(retried: Boolean): Boolean {
        // With nothing selected, the adapter is left alone and `false` is returned.
        if (adapter.getSelectedItemCount() > 0) {
            try {
                adapter.clearSelection()
                return true
            } catch (ignored: ConcurrentModificationException) {
                // Only one retry follows a concurrent modification; if it fails again, `true` is
                // still returned because a selection existed.
                return if (!retried) clearSelection(true) else true
            }
        }
        return false
    }

    /**
     * Set the item states to "selected" contained in the [items] list and adapt action mode
     * selection state accordingly.
     *
     * @param items Selected items to be set as "selected".
     *
     * @return True if any adapter item has been modified, false otherwise.
     */
    fun setSelectedItems(items: List<I>): Boolean {
        val updatedPositions = ArrayList<Int>()
        // The positions that were selected before the change are kept, so only real state changes
        // are toggled and refreshed.
        val selectedPositions = adapter.getSelectedPositions()

        // Convert the items list into adapter positions.
        val newPositions = ArrayList<Int>()
        for (item in items) {
            val pos = adapter.getGlobalPositionOf(item)
            // Items the adapter does not hold (negative position) are skipped.
            if (pos >= 0) {
                newPositions.add(pos)
            }
        }

        // First remove all elements to deselect and update their states.
        val deselectedItems = ArrayList<Int>()
        deselectedItems.addAll(selectedPositions)
        // Example: selected {1,2,3} and new {2,4} leave {1,3} to deselect, then 4 is selected;
        // only 1, 3 and 4 are refreshed.
        deselectedItems.removeAll(newPositions)
        for (position in deselectedItems) {
            // `n` toggles, so it is only called when the current state differs from the wanted
            // one.
            if (adapter.isSelected(position)) {
                adapter.toggleSelection(position)
                updatedPositions.add(position)
            }
        }

        // Select all new selected positions.
        for (newIndex in newPositions) {
            if (!adapter.isSelected(newIndex)) {
                adapter.toggleSelection(newIndex)
                updatedPositions.add(newIndex)
            }
        }

        // Refresh viewholders that have their selection states modified.
        for (update in updatedPositions) {
            adapter.notifyItemChanged(update)
        }
        // `false` means the selection already matched `items`.
        return !updatedPositions.isEmpty()
    }

    /**
     * Called by the bound adapter when an item is clicked.
     *
     * @param item Adapter item that has been clicked.
     *
     * @return `true` if the click action has been consumed by selection management (and
     * item should not be processed anymore), `false` otherwise.
     */
    fun onItemClick(item: I): Boolean {
        when (mode) {
            // `NONE` never consumes clicks, so the normal item handling runs.
            SelectionMode.NONE -> return false
            SelectionMode.SINGLE_SELECTION -> toggleItem(item, true)
            SelectionMode.MULTIPLE_SELECTION -> selectPosition(adapter.getGlobalPositionOf(item))
            SelectionMode.MULTIPLE_SELECTION_ACTION_MODE ->
                when (state) {
                    SelectionState.OPENED ->
                        return adapter.getGlobalPositionOf(item).let { pos ->
                            selectPosition(pos)
                            if (adapter.getSelectedItemCount() > 0) {
                                updateTitle()
                            } else {
                                actionMode?.finish()
                            }
                            true
                        }
                    else ->
                        return false
                }
            else ->
                throw IllegalArgumentException("Unsupported action mode : $mode")
        }
        // Single and plain multiple selection update state but still return `false`, leaving the
        // click to the caller.
        return false
    }

    /**
     * Select the given item in the list.
     *
     * @param item Adapter item that has been clicked.
     */
    fun selectItem(item: I, selected: Boolean) {
        when (mode) {
            SelectionMode.NONE ->
                Log.e(TAG, "Cannot select item : no action mode selected.")
            SelectionMode.SINGLE_SELECTION,
            SelectionMode.MULTIPLE_SELECTION ->
                toggleItem(item, selected)
            SelectionMode.MULTIPLE_SELECTION_ACTION_MODE ->
                when (state) {
                    SelectionState.CLOSED ->
                        Log.e(TAG, "Cannot select item : MultipleSelection not opened.")
                    SelectionState.OPENED -> {
                        toggleItem(item, selected)
                        if (adapter.getSelectedItemCount() > 0) {
                            updateTitle()
                        } else {
                            actionMode?.finish()
                        }
                    }
                }
            else ->
                throw IllegalArgumentException("Unsupported action mode : $mode")
        }
    }

    /**
     * Update the item to match the given selection state.
     *
     * @param item Item whose selection state must be updated.
     * @param selected Indicate if the item must be selected or not.
     */
    fun toggleItem(item: I, selected: Boolean) {
        val pos = adapter.getGlobalPositionOf(item)
        // Does nothing when the item already has the wanted state, since `selectPosition` toggles.
        if (adapter.isSelected(pos) != selected) {
            selectPosition(pos)
            adapter.notifyItemChanged(pos)
        }
    }

    /**
     * Adapt selection mode depending on the new position value. Selection mode status may changed
     * depending on applied action mode and current selection state.
     *
     * @param pos Position to set as selected.
     */
    fun selectPosition(pos: Int) {
        val items = adapter.getSelectedPositions()
        // In action mode the selection mode is managed by `onDestroyActionMode`, so only the other
        // modes switch it here.
        if (mode != SelectionMode.MULTIPLE_SELECTION_ACTION_MODE) {
            // Before the first selection, the adapter is put in mode 1 for single selection or
            // mode 2 for multiple selection.
            if (items.isEmpty()) {
                when (mode) {
                    SelectionMode.NONE ->
                        throw IllegalArgumentException("Cannot start selection : no action mode selected")
                    SelectionMode.SINGLE_SELECTION ->
                        adapter.setMode(1)
                    SelectionMode.MULTIPLE_SELECTION_ACTION_MODE,
                    SelectionMode.MULTIPLE_SELECTION ->
                        adapter.setMode(2)
                    else ->
                        throw IllegalArgumentException("Unsupported action mode : $mode")
                }
            } else if (items.size == 1 && items.contains(pos)) {
                adapter.setMode(0)
            }
        }
        adapter.toggleSelection(pos)
    }

    /**
     * Clear all current selected items and close selection (depending on current selection mode).
     * If no selection is ongoing, nothing is done.
     */
    fun closeSelection() {
        when (mode) {
            SelectionMode.SINGLE_SELECTION,
            SelectionMode.MULTIPLE_SELECTION,
            SelectionMode.NONE ->
                clearSelection(false)
            SelectionMode.MULTIPLE_SELECTION_ACTION_MODE ->
                if (state == SelectionState.OPENED) {
                    clearSelection(false)
                    actionMode?.finish()
                }
            else ->
                throw IllegalArgumentException("Unsupported action mode : $mode")
        }
    }

    /**
     * Update the current action mode title to properly reflect the new selected items count.
     */
    fun updateTitle() {
        // The title is the count of selected items, for example "3".
        actionMode?.title = adapter.getSelectedItemCount().toString()
    }

    interface SelectionActionListener {
        /** @see ActionMode.Callback#onCreateActionMode(ActionMode, Menu)  */
        fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean

        /**
         * @see ActionMode.Callback#onActionItemClicked(ActionMode, MenuItem)
         */
        fun onMenuItemSelected(itemId: Int): Boolean

        /**
         * Called when current action mode is destroyed.
         */
        fun onActionModeDestroyed()
    }

    enum class SelectionState {
        CLOSED, OPENED
    }

    /**
     * Define the available selection modes in adapter.
     */
    enum class SelectionMode {
        NONE, SINGLE_SELECTION, MULTIPLE_SELECTION, MULTIPLE_SELECTION_ACTION_MODE
    }

    var actionMode: ActionMode? = null
    var state = SelectionState.CLOSED

    private companion object {
        /**
         * Tag for logger.
         */
        private const val TAG = "RecyclerActionMode"
    }
}
