package app.datalayer.cached

import com.talrerel.osmose.core.model.objects.server.Category
import com.talrerel.osmose.core.model.objects.server.Furniture
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.functions.Function

/**
 * map Category with Query
 */
class CategoryMapper(
  private val owner: FurnitureDataSource,
  private val firstFilter: FurnitureDataSource.DisplayableRule,
  private val secondFilter: FurnitureDataSource.RoomRule
  ): Function<Category, Single<MutableList<Furniture>>> {

  /**
   * Furniture of the given category is collected into one list (Flowable.toList). The null argument and both rules go straight
   * to furnituresOfCategory.
   */
  override fun apply(category: Category): Single<MutableList<Furniture>> {
    return owner.furnituresOfCategory(category, null, firstFilter, secondFilter).toList()
  }
}
