/*
 * Writes bookmark additions or removals for a list of furniture ids and sends analytics and an
 * online notification for them. The add and remove methods look up the bookmark table in the
 * capture store and wrap the matching task in a Completable. They hand it to runBookmarkUpdate,
 * which runs the write on the computation scheduler next to one tracked action per furniture
 * loaded by id, and delivers the end on the main-thread scheduler. Each result is merged with a
 * BookmarkNotifyAction, and nothing runs until the caller subscribes.
 */
package app.bookmarks

import app.controller2.AppController
import analytics.furniture.Analytics
import analytics.furniture.AnalyticsSink as AnalyticsEvent
import d.a.a.b.a.lifecycle.BasePresenter
import app.data.cached.DataLayerManager
import app.core.common.data.database.AppDatabaseHolder
import app.cache.capture.BookmarkAddTask
import app.cache.capture.BookmarkRemoveTask
import app.cache.capture.BookmarkTable as BookmarkStorage
import app.cache.capture.StorageDatabase
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * Add or remove bookmarks.
 */
class BookmarkHelper : BasePresenter(), BookmarkContract {

    /**
     * Remove a list of bookmarks by their furniture ids.
     */
    fun removeBookmarks(furnitureIds: List<Long>) = (AppDatabaseHolder.instance!!
        .captureStore.get(StorageDatabase.StorageType.BOOKMARKS) as BookmarkStorage)
        .let { BookmarkRemoveTask(it, furnitureIds) }
        .let { Completable.fromAction(it) }
        .let { runBookmarkUpdate(furnitureIds, it, AnalyticsEvent.ActionDetail.BOOKMARK_REMOVED) }
        .mergeWith(Completable.fromAction(BookmarkNotifyAction(furnitureIds)))

    /**
     * Add a list of bookmarks by their furniture ids.
     */
    fun addBookmarks(furnitureIds: List<Long>): Completable {
        // The store lookup, the cast and the DataLayerManager access in runBookmarkUpdate happen
        // when this method is called, not on subscription, so a null holder or a non-bookmark
        // store throws here. The notify action has no scheduler of its own, so on subscribe it
        // runs on the subscribing thread, alongside the storage write rather than after it. With
        // an empty id list, the notify action still runs with an empty list.
        return (AppDatabaseHolder.instance!!
            .captureStore.get(StorageDatabase.StorageType.BOOKMARKS) as BookmarkStorage)
            .let { BookmarkAddTask(it, furnitureIds) }
            .let { Completable.fromAction(it) }
            .let { runBookmarkUpdate(furnitureIds, it, AnalyticsEvent.ActionDetail.BOOKMARK_ADDED) }
            .mergeWith(Completable.fromAction(BookmarkNotifyAction(furnitureIds)))
    }

    /**
     * Runs a bookmark update off the main thread together with the analytics events
     * for the furnitures, observed on the main thread.
     */
    fun runBookmarkUpdate(
        toBeAddedIds: List<Long>,
        items: Completable,
        action: AnalyticsEvent.ActionDetail
    ): Completable =
        items
            .subscribeOn(Schedulers.computation())
            .mergeWith(
                DataLayerManager.instance!!.furnitures
                    .furnituresByIds(toBeAddedIds)
                    .map { furniture ->
                        Analytics.factory.trackAction(action, furniture)
                    }
                    .ignoreElements()
            )
            .subscribeOn(Schedulers.computation())
            .observeOn(AppController.appImplementation.mainThreadScheduler())
}
