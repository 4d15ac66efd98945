package app.datalayer.cached

import com.talrerel.osmose.core.model.objects.server.Category
import com.talrerel.osmose.core.model.objects.server.Furniture
import io.reactivex.rxjava3.functions.Function
import s1.b.a.f.f.b.r0

/**
 * map Category with Query
 */
class CategoryMapper(
  private val owner: FurnitureDataSource,
  private val firstFilter: FurnitureDataSource.DisplayableRule,
  private val secondFilter: FurnitureDataSource.RoomRule
  ): Function<Category, r0<Furniture>> {

  /**
   * Furniture of the given category is wrapped in r0. The null argument and both rules go straight
   * to furnituresOfCategory.
   */
  override fun apply(category: Category): r0<Furniture>? {
    return r0(owner.furnituresOfCategory(category, null, firstFilter, secondFilter))
  }
}
