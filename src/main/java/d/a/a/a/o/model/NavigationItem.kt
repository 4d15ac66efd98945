/*
 * Describes one drawer entry: what it leads to, its icon and title resources, whether it is
 * enabled and where it sorts. Instances come only from create, which maps each ItemType to its
 * fixed icon and title. Sorting uses the display order alone, while equality and hashing use every
 * field. A shared static map, SAVED_LIST, lets other code look an item up by type through
 * findByType.
 */
package d.a.a.a.o.model

import com.talrerel.osmose.android.jcbordelet.R
import java.io.Serializable
import java.util.HashMap

/**
 * The private constructor means every instance goes through create.
 */
class NavigationItem private constructor(val type: ItemType, private val order: Int, val icon: Int, val title: Int,
                     val enabled: Boolean) : Serializable, Comparable<NavigationItem> {

    /**
     * Only order is compared, so two items with the same order give 0 even when equals returns
     * false; a sorted set would keep just one of them.
     */
    override fun compareTo(other: NavigationItem): Int {
        return order.compareTo(other.order)
    }

    override fun equals(other: Any?): Boolean {
        if (other !is NavigationItem) {
            return false
        }

        if (type != other.type) {
            return false
        }

        if (icon != other.icon) {
            return false
        }

        if (title != other.title) {
            return false
        }

        return if (enabled != other.enabled) {
            false
        } else order == other.order
    }

    override fun hashCode(): Int {
        // Folds the fields as 31 * result + field over the same set equals checks, so equal items
        // hash equally; enabled adds 1 or 0.
        var result = order
        result = 31 * result + type.hashCode()
        result = 31 * result + icon
        result = 31 * result + title
        result = 31 * result + if (enabled) 1 else 0
        return result
    }

    enum class ItemType {
        BOOKMARKS,
        CART,
        CATALOG,
        HOME,
        PROJECTS,
        PROJECT_IMPORT,
        SEARCH,
        SETTINGS,
        STORE_SHARE,
        WEB_LINK
    }

    companion object {

        /** The drawer's items by type, filled by the drawer as it builds its rows. */
        val SAVED_LIST: MutableMap<ItemType, NavigationItem> = HashMap()

        fun create(itemType: ItemType, displayOrder: Int, enabled: Boolean): NavigationItem {
            // For CART, HOME, SETTINGS, STORE_SHARE and WEB_LINK the enabled argument is not used
            // and the item is built disabled; PROJECTS and PROJECT_IMPORT share an icon but differ
            // in title.
            return when (itemType) {
                NavigationItem.ItemType.BOOKMARKS -> NavigationItem(itemType, displayOrder, R.drawable.ic_action_bookmarks, R.string.favorite, enabled)
                NavigationItem.ItemType.CART -> NavigationItem(itemType, displayOrder, R.drawable.ic_action_cart, R.string.cart, false)
                NavigationItem.ItemType.CATALOG -> NavigationItem(itemType, displayOrder, R.drawable.ic_action_catalog, R.string.catalog, enabled)
                NavigationItem.ItemType.HOME -> NavigationItem(itemType, displayOrder, R.drawable.ic_action_home, R.string.home, false)
                NavigationItem.ItemType.PROJECTS -> NavigationItem(itemType, displayOrder, R.drawable.ic_action_projects, R.string.projects, enabled)
                NavigationItem.ItemType.PROJECT_IMPORT -> NavigationItem(itemType, displayOrder, R.drawable.ic_action_projects, R.string.tools_project_import, enabled)
                NavigationItem.ItemType.SEARCH -> NavigationItem(itemType, displayOrder, R.drawable.ic_action_search, R.string.search, enabled)
                NavigationItem.ItemType.SETTINGS -> NavigationItem(itemType, displayOrder, R.drawable.ic_action_settings, R.string.parameters, false)
                NavigationItem.ItemType.STORE_SHARE -> NavigationItem(itemType, displayOrder, R.drawable.ic_action_store_share, R.string.share_rate, false)
                NavigationItem.ItemType.WEB_LINK -> NavigationItem(itemType, displayOrder, R.drawable.ic_action_website_main, R.string.website_in_menu, false)
            }
        }

        /**
         * create does not register into SAVED_LIST, so this returns null for a type the drawer does not show.
         */
        fun findByType(itemType: ItemType): NavigationItem? {
            return SAVED_LIST[itemType]
        }
    }
}
