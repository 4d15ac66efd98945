/*
 * Empties the cart store; on success it reloads the cart filter on the main thread via
 * CartReloadAction, and failures go to SilentCartErrorConsumer.
 */
package app.catalog.cart.photo

import app.cache.capture.CartMigration as CartStorage
import app.cache.capture.StorageDatabase.StorageType
import app.core.common.data.database.AppDatabaseHolder
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.Disposable

internal class CartObservableSupplier(val owner: SenderControllerImpl) : () -> Disposable {

  override fun invoke(): Disposable {
    // Throws if no database holder instance exists or the CART store is not a CartStorage.
    val cart = AppDatabaseHolder.instance!!.captureStore.get(StorageType.CART) as CartStorage
    return cart.removeAllItems()
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe(
        CartReloadAction(this),
        SilentCartErrorConsumer.instance
      )
  }
}
