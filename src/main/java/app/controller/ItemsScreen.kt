package app.controller

import app.settings.items.SettingItem

/**
 * Screen of setting items.
 */
interface ItemsScreen : NavigationScreen {
    /** Account types. */
    enum class AccountType { ECOLIX_ACCOUNT }

    /** View mode of items. */
    enum class ViewMode { FULL_MODE, LIVE_MODE }

    /** Displayed items. */
    val items: MutableList<SettingItem>

    // region Events -------------------------------------------------------------------------------------------------------

    /** All actions on items. */
    interface ItemActions {
        /** Add a new item. */
        fun onAdd()

        /** Select [item]. */
        fun onSelect(item: SettingItem)

        // Moves item to the position of the to item.
        fun onMove(item: SettingItem, to: SettingItem)
    }

    // endregion

    /** Set account [type]. */
    fun setAccountType(type: AccountType)

    /** Remove all items. */
    fun clear()

    /** Hide keyboard. */
    fun hideKeyboard()

    /** View mode. */
    val mode: ViewMode

    /**
     * Registers the handler for add, select and move events on items.
     */
    fun setActionListener(listener: ItemActions?)
}
