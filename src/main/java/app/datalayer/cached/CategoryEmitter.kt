/*
 * Emits the category whose key is the furniture's id, taken from the CATEGORIES data layer, as an
 * RxJava Maybe. A failed lookup becomes onError, a null result becomes onComplete, and a found
 * category becomes onSuccess.
 */
package app.datalayer.cached

import app.data.cached.DataLayerManager
import com.talrerel.osmose.core.model.objects.server.Category
import com.talrerel.osmose.core.model.objects.server.Furniture
import io.reactivex.rxjava3.core.MaybeEmitter
import io.reactivex.rxjava3.core.MaybeOnSubscribe

/**
 * emit data from furniture
 */
class CategoryEmitter(
  private val loader: FurnitureDataSource,
  private val furniture: Furniture,
) : MaybeOnSubscribe<Category> {

  override fun subscribe(subscriber: MaybeEmitter<Category>) {
    val category: Category? =
        try {
      (loader.manager.getDataLayer(DataLayerManager.DataLayerType.CATEGORIES) as CategoryData).getCategoryByKey(furniture.id())
    } catch (e: Exception) {
      subscriber.onError(e)
      return
    }

    // Nothing is emitted once the subscriber is disposed.
    try {
      if (! subscriber.isDisposed) {
        if (category != null) {
          subscriber.onSuccess(category)
        } else {
          subscriber.onComplete()
        }
      }
    } catch (e: Exception) {
      subscriber.onError(e)
    }
  }
}
