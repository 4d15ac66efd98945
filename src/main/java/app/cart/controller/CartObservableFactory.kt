/*
 * Clears every item from the cart store and, back on the main thread, reloads the cart filter
 * through CartObservableAction or hands failures to CartClearErrorConsumer.
 */
package app.cart.controller

import app.cache.capture.CartMigration as CartStorage
import app.cache.capture.StorageDatabase.StorageType
import app.catalog.cart.photo.SenderControllerImpl
import app.core.common.data.database.AppDatabaseHolder
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.Disposable

internal class CartObservableFactory(val owner: SenderControllerImpl) : () -> Disposable {
  /**
   * The returned Disposable lets the caller cancel the pending removal.
   */
  override fun invoke(): Disposable {
    val storage = AppDatabaseHolder.instance!!.captureStore.get(StorageType.CART)
    val cart = storage as CartStorage
    return cart.removeAllItems()
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe(CartObservableAction(this), CartClearErrorConsumer.instance)
  }
}
