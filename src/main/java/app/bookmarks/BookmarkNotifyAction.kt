package app.bookmarks

import app.controller2.AppController
import io.reactivex.rxjava3.functions.Action

/**
 * Sends the changed bookmark furniture ids to the API when the app is online.
 */
internal class BookmarkNotifyAction(private val bookmarkIds: List<Long>) : Action {

    /**
     * Offline calls are dropped without retry, so the API misses changes made while offline.
     */
    override fun run() {
        val appImplementation = AppController.appImplementation
        // The check runs when the Completable is subscribed, not when the action is built.
        if (appImplementation.isOnline) {
            AppController.apiClient.bookmarkService()
                .notifyBookmarks(bookmarkIds)
        }
    }
}
