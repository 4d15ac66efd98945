/*
 * Runs cart writes on the computation scheduler and reports them on the main-thread scheduler.
 * updateItem inserts one recap item into the cart store. saveItems groups recap views into a
 * project, loads it and saves it through ProjectEditor. Both register their subscription in the
 * caller's SubscriptionBag under one shared tag.
 */
package app.cart.recap

import app.controller2.AppController
import d.a.a.b.a.lifecycle.BasePresenter
import app.cart.email.CartEmailGenerator
import app.configurator2.SubscriptionBag
import app.core.common.data.database.AppDatabaseHolder
import app.cache.capture.CartItemInserter
import app.cache.capture.CartMigration as CartStorage
import app.cache.capture.ProjectLoadCallable
import app.cache.capture.StorageDatabase
import com.talrerel.osmose.core.model.objects.runtime.Project
import com.talrerel.osmose.core.model.objects.runtime.views.project.ProjectRecapView
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Maybe
import io.reactivex.rxjava3.functions.Action
import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * Common presenter methods for Cart like features (saving, updating).
 */
class CartHelper : BasePresenter(), RecapContract {
    /**
     * Inserts or updates a single recap item, then calls onDone or onError on the main thread.
     */
    fun updateItem(
        subscriptions: SubscriptionBag,
        onDone: Action,
        onError: Consumer<Throwable>,
        itemData: ProjectRecapView
    ) {
        // The cart store lookup and cast run inside this lambda, so a missing holder or a wrong
        // store type throws here rather than reaching onError. The insert runs on the computation
        // scheduler because the subscribeOn nearest the source decides the thread.
        subscriptions.replaceWith(SUBSCRIPTION_TAG) {
            (AppDatabaseHolder.instance!!
                .captureStore.get(StorageDatabase.StorageType.CART) as CartStorage)
                .let { Completable.fromAction(CartItemInserter(it, itemData)) }
                .subscribeOn(Schedulers.computation())
                .subscribeOn(Schedulers.computation())
                .observeOn(AppController.appImplementation.mainThreadScheduler())
                .subscribe(onDone, onError)
        }
    }

    fun saveItems(
        subscriptions: SubscriptionBag,
        onDone: Action,
        onError: Consumer<Throwable>,
        toSave: List<ProjectRecapView>,
        existingProject: Project?,
        loadedFromCache: Boolean
    ) {
        // Uses the same tag as updateItem.
        subscriptions.replaceWith(SUBSCRIPTION_TAG) {
            (AppDatabaseHolder.instance!!
                .captureStore.get(StorageDatabase.StorageType.CART) as CartStorage)
                .let {
                    // The email generator cast and groupByProject run when this lambda runs, not
                    // on the computation thread. If the callable returns null, the Maybe completes
                    // empty, so map skips the save and ignoreElement still leads to onDone.
                    Maybe.fromCallable<Project>(
                        ProjectLoadCallable<Project>(
                            it,
                            (AppController.emailGenerator as CartEmailGenerator).groupByProject(
                                toSave
                            ),
                            existingProject,
                            loadedFromCache
                        )
                    )
                }
                .subscribeOn(Schedulers.computation())
                .map(ProjectEditor.INSTANCE)
                .ignoreElement()
                .subscribeOn(Schedulers.computation())
                .observeOn(AppController.appImplementation.mainThreadScheduler())
                .subscribe(onDone, onError)
        }
    }

    companion object {
        /**
         * Shared key for both cart subscriptions in the bag.
         */
        private const val SUBSCRIPTION_TAG = "CartHelperSubscription"
    }
}
