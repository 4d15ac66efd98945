/*
 * Reads and flips the bookmark state of one furniture item. isBookmarked looks the id up in the
 * local bookmark table. toggleBookmark uses that state to choose removal or addition and registers
 * the action in the subscription bag under one fixed key, so every toggle goes to the same slot.
 */
package app.catalog.actions

import app.core.common.data.database.AppDatabaseHolder
import app.configurator2.SubscriptionBag
import app.cache.capture.BookmarkTable as BookmarkStorage
import app.cache.capture.StorageDatabase
import com.talrerel.osmose.core.model.enums.category_child.ChildType
import com.talrerel.osmose.core.model.objects.server.CategoryChild
import com.talrerel.osmose.core.model.objects.server.Furniture

object BookmarksHelper {

    fun isBookmarked(furniture: Furniture): Boolean {
        // Requires AppDatabaseHolder.instance to be set, and casts the BOOKMARKS store to the
        // bookmark table.
        return (AppDatabaseHolder.instance!!.captureStore.get(StorageDatabase.StorageType.BOOKMARKS) as BookmarkStorage).containsFurniture(
            furniture.id()
        )
    }

    fun toggleBookmark(
        furniture: Furniture, subscriptions: SubscriptionBag,
        onDone: (Boolean) -> Unit, onError: (Throwable) -> Unit
    ) {
        val isFavorite = isBookmarked(furniture)
        if (isFavorite) {
            // Removal keeps the id only when its type is FURNITURE; otherwise the action receives
            // an empty list.
            subscriptions.replaceWith(
                "BookmarksHelperSubscription", RemoveBookmarksAction(
                    arrayOf<CategoryChild>(
                        furniture
                    ).filter { it -> it.type() == ChildType.FURNITURE }.mapTo(ArrayList()) { it -> it.id() }, onDone, onError))
        } else {
            // Addition keeps the id only when the item is not a room, so toggling a room sends an
            // empty list.
            subscriptions.replaceWith(
                "BookmarksHelperSubscription", AddBookmarksAction(
                    arrayOf<CategoryChild>(
                        furniture
                    ).filter { it -> it is Furniture && !it.isRoom() }.mapTo(ArrayList()) { it -> it.id() }, onDone, onError))
        }
    }
}
