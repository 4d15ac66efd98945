/*
 * Loads catalog categories from the category table as Category objects, either through direct
 * lookups by key, id or reference or through Flowables that run their queries on the computation
 * scheduler. Every row passes through readCategory. It fills a temporary holder, attaches
 * documents and, when empty categories are not kept, drops a category unless it has child items or
 * hasVisibleChildren finds a descendant flagged in the child query's second or third column.
 * hasVisibleChildren stores its answer per id in childrenCache, and those answers stay until
 * clearCache.
 */
package app.datalayer.cached

import app.catalog.view.action.CatalogActions
import app.common.ScalePolicy
import app.configurator3.queryCategories
import app.data.cached.AbstractDataLayer
import app.data.cached.DataLayerManager
import app.data.cached.DbRow
import app.util.LruCache
import com.talrerel.osmose.core.model.configuration.ModelConfiguration
import com.talrerel.osmose.core.model.enums.SortingOrder
import com.talrerel.osmose.core.model.enums.category.ParametricEntryPoint
import com.talrerel.osmose.core.model.objects.server.Catalog
import com.talrerel.osmose.core.model.objects.server.Category
import io.reactivex.rxjava3.core.BackpressureStrategy
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.functions.Function
import io.reactivex.rxjava3.schedulers.Schedulers
import java.util.concurrent.ExecutionException

/**
 * Reads [Category] objects from the database.
 */
internal class CategoryData(instance: DataLayerManager) : AbstractDataLayer(instance) {
  /**
   * Caches per category id whether any descendant has furniture or captures, so repeated
   * visibility checks skip the database; cleared on clearCache.
   */
  private val childrenCache = LruCache<Long, Boolean>(500)

  public override fun clearCache() {
    childrenCache.clear()
  }

  /**
   * Queries with a null parent id and keeps empty categories, within the catalog that findCatalog
   * returns for false.
   */
  fun getRootCategories(): Flowable<Category> =
    getCategoriesFromDb(DataLayerManager.instance!!.catalogs.findCatalog(false), null, null, true)
      .subscribeOn(Schedulers.computation())

  /**
   * Only the first matching row is read. Because includeEmpty is true, a found category is never
   * dropped, so null only means that no row matched.
   */
  fun getCategoryByKey(key: Long): Category? = getCategoryDatabase().queryCategories(key = key).use { cursor ->
    if (cursor.moveToNext()) {
      readCategory(
        cursor = cursor,
        temporary = Category.CategoryTempData(),
        parent = null,
        includeEmpty = true
      )
    } else {
      null
    }
  }

  /**
   * Root categories of one catalog are queried under parent id -1.
   */
  fun getCatalogRootCategories(catalog: Catalog): Flowable<Category> =
    getCategoriesFromDb(catalog, null, -1L, false)
      .subscribeOn(Schedulers.computation())
      .onBackpressureBuffer()

  fun getChildCategories(parent: Category): Flowable<Category> =
    getCategoriesFromDb(parent.catalog(), parent, parent.id(), false)
      .subscribeOn(Schedulers.computation())
      .onBackpressureBuffer()

  /**
   * The whole level is read into a list before the first emission. Cancellation only stops further
   * emissions, and an exception from the query or from reading reaches the subscriber through
   * onError.
   */
  fun getCategoriesFromDb(catalog: Catalog?, parent: Category?, parentId: Long?, includeEmpty: Boolean): Flowable<Category> =
    Flowable.create<Category>({ emitter ->
      try {
        val categories = loadCategories(catalog, parent, parentId, includeEmpty)
        for (category in categories) {
          if (emitter.isCancelled) {
            break
          }
          emitter.onNext(category)
        }
        if (!emitter.isCancelled) {
          emitter.onComplete()
        }
      } catch (e: Exception) {
        emitter.onError(e)
      }
    }, BackpressureStrategy.BUFFER)

  /**
   * Reads one level of categories under parentId with a single temporary holder reused for every
   * row. Whether readCategory drops empty categories is decided by
   * ModelConfiguration.areEmptyCategoriesHidden.
   */
  private fun loadCategories(catalog: Catalog?, parent: Category?, parentId: Long?, includeEmpty: Boolean): List<Category> =
    mutableListOf<Category>().apply {
      // Specify the parent for this level of subcategories
      getCategoryDatabase().queryCategories(
        parent = parentId,
        catalog = catalog,
        hideEmptyCategories = includeEmpty
      ).use { cursor ->
        val temporary = Category.CategoryTempData()
        while (cursor.moveToNext()) {
          readCategory(
            cursor = cursor,
            temporary = temporary,
            parent = parent,
            includeEmpty = !ModelConfiguration.areEmptyCategoriesHidden
          )
            ?.let(::add) // Retrieve visible categories
        }
      }
    }

  fun observeCategoryTree(parent: Category?, catalog: Catalog): Flowable<Category> =
    Flowable.create<Category>({ emitter ->
      try {
        // A parent that already has child items is emitted alone, and its subtree is not walked.
        if (parent != null && parent.hasChildItems()) {
          emitter.onNext(parent)
        } else {
          // listOfIds works as a stack: ids are popped from the end, so the walk is depth-first.
          val listOfIds = ArrayList<Long?>(20)
          if (parent != null) {
            listOfIds.add(parent.id())
          } else {
            // With no parent, root categories are searched under -1.
            listOfIds.add(-1L)
          }
          val temporary = Category.CategoryTempData()
          // For example, starting from [7], if 7 has children 9 without items and 10 with items,
          // then 10 is emitted, 9 is pushed, and 9's children are queried next.
          while (!emitter.isCancelled && !listOfIds.isEmpty()) {
            val id = listOfIds.removeAt(listOfIds.size - 1) ?: -1L

            getCategoryDatabase().queryCategories(
              parent = id,
              catalog = catalog
            ).use { cursor ->
              while (!emitter.isCancelled && cursor.moveToNext()) {
                // Categories with child items are emitted. Those without are pushed so that their
                // own subcategories are searched. Rows that readCategory filters out are neither
                // emitted nor descended into.
                readCategory(
                  cursor = cursor,
                  temporary = temporary,
                  parent = parent,
                  includeEmpty = !ModelConfiguration.areEmptyCategoriesHidden
                )
                  ?.let { category ->
                    if (category.hasChildItems()) {
                      emitter.onNext(category)
                    } else {
                      listOfIds.add(category.id())
                    }
                  }
              }
            }
          }
        }
        if (!emitter.isCancelled) {
          emitter.onComplete()
        }
      } catch (e: Exception) {
        emitter.onError(e)
      }
    }, BackpressureStrategy.BUFFER)
      .subscribeOn(Schedulers.computation())

  /**
   * Each incoming category gets its direct subcategories loaded synchronously inside map and
   * attached before it is passed on.
   */
  fun withChildren(categories: Flowable<Category>): Flowable<Category> =
    categories
      .map(
        Function<Category, Category> {
          val temporary = loadCategories(it.catalog(), it, it.id(), false)
          it.addCategoryChildren(temporary)
          it
        }
      )
      .subscribeOn(Schedulers.computation())

  /**
   * Fills the temporary holder from fixed columns 0–3 and 7–17, leaving columns 4–6 unread. It
   * then builds the Category and attaches its document before the visibility check.
   */
  fun readCategory(
    cursor: DbRow,
    temporary: Category.CategoryTempData,
    parent: Category?,
    includeEmpty: Boolean
  ): Category? {
    temporary.id = cursor.getLong(0)
    temporary.parentId = cursor.getLong(1)
    temporary.name = cursor.getString(2)
    temporary.reference = cursor.getString(3)
    temporary.isMainCategory = cursor.getBoolean(7)
    temporary.catalog = DataLayerManager.instance!!.catalogs.fetchCatalog(cursor.getLong(8))
    temporary.position = cursor.getLong(9)
    temporary.shortName = cursor.getString(10)
    temporary.subtitle = cursor.getString(11)
    val photoStyle = cursor.getString(12)
    // A blank photo style means the category follows ScalePolicy.PARENT_POLICY; any other text
    // goes through ScalePolicy.fromValue.
    temporary.photoStyle = if (photoStyle.isBlank()) ScalePolicy.PARENT_POLICY
    else ScalePolicy.fromValue(photoStyle)
    temporary.parametricEntryPoint = ParametricEntryPoint.fromValue(cursor.getString(13))
    temporary.childrenSorting = SortingOrder.fromValue(cursor.getString(14))
    temporary.url = cursor.getStringOrNull(15)
    temporary.hasFurnitures = cursor.getBoolean(16)
    temporary.hasCaptures = cursor.getBoolean(17)
    temporary.parent = parent
    val newCat = Category(temporary)
    DataLayerManager.instance!!.documents.attachDocument(newCat)
    // With includeEmpty false, a category is kept only if it has child items or a visible
    // descendant. Otherwise null tells callers to skip it.
    return if (includeEmpty) {
      newCat
    } else {
      if (newCat.hasChildItems() || hasVisibleChildren(newCat.id())) newCat else null
    }
  }

  /**
   * Scans the child rows of categoryId recursively and stops with true at the first child whose
   * second or third column is true or that has visible children itself. Every id checked along the
   * way is cached. For example, if 5 has child 8 and 8 has child 12 with column 1 true, both 8 and
   * 5 are stored as true.
   */
  fun hasVisibleChildren(categoryId: Long): Boolean =
    try {
      childrenCache.getOrLoad(categoryId) {
        getCategoryDatabase().loadCatalog(categoryId).use { cursor ->
          while (cursor.moveToNext()) {
            val id = cursor.getLong(0)
            if (cursor.getBoolean(1) || cursor.getBoolean(2) || hasVisibleChildren(id)) {
              return@getOrLoad true
            }
          }
          return@use false
        }
      }
    } catch (e: ExecutionException) {
      // Loader failures come out of getOrLoad as ExecutionException and are rethrown unchecked.
      throw IllegalStateException("Could not retrieve state of category children", e)
    }

  /**
   * Works like getCategoryByKey, but matches on id.
   */
  fun getCategoryById(id: Long): Category? = getCategoryDatabase().queryCategories(id = id).use { cursor ->
    if (cursor.moveToNext()) {
      readCategory(
        cursor = cursor,
        temporary = Category.CategoryTempData(),
        parent = null,
        includeEmpty = true
      )
    } else {
      null
    }
  }

  /** The category of the given [reference], as getCategoryById does for an id. */
  fun getCategoryByReference(reference: String): Category? = getCategoryDatabase().queryCategories(reference = reference).use { cursor ->
    if (cursor.moveToNext()) {
      readCategory(
        cursor = cursor,
        temporary = Category.CategoryTempData(),
        parent = null,
        includeEmpty = true
      )
    } else {
      null
    }
  }

  fun getCategoryDatabase(): CatalogActions = manager.storage.catalogView().categories()
}
