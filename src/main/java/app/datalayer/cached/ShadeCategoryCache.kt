/*
 * Builds the shade category tree from the catalog view's group search and keeps the top-level list
 * in memory. loadCategories queries the configured main category references, reads each row with
 * readCategory and fills its subtree through recursive loadChildren calls. It then sorts the list
 * and sets the chooser flag on the banner modes. readCategory resolves a row's parent through a
 * per-load map that it shares with loadCategoryById, so a parent is queried once per map.
 * clearCache empties the list and both caches, so the next loadCategories call queries again.
 */
package app.datalayer.cached

import app.common.ScalePolicy
import app.data.cached.DataLayer
import app.data.cached.DataLayerManager
import app.data.cached.DbRow
import app.catalog.view.action.GroupSearchActions
import app.util.LruCache
import com.talrerel.osmose.core.model.configuration.ModelConfiguration
import com.talrerel.osmose.core.model.interfaces.parts.PartInstance
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.generic.TopBannerMode
import com.talrerel.osmose.core.model.objects.server.ShadeCategory
import java.util.concurrent.ExecutionException

/**
 * Loads the shade category tree; the main category list is built once and cached until clearCache.
 */
class ShadeCategoryCache(instance: DataLayerManager) : DataLayer(instance) {
    private val categoryCache = LruCache<Long, ShadeCategory>(50)
    /**
     * Public so that other code can use it; clearCache empties it together with the other caches.
     */
    val partCategoryCache = LruCache<Pair<PartInstance, ShadeCategory>, Int>(50)
    /**
     * An empty list counts as not loaded, so loadCategories queries again on the next call.
     */
    private val categories = ArrayList<ShadeCategory>()

    public override fun clearCache() {
        categoryCache.clear()
        partCategoryCache.clear()
        categories.clear()
    }

    val categoryQuery: GroupSearchActions
        get() = instance.storage.catalogView().groupSearchActions()

    fun loadCategories(): List<ShadeCategory> {
        return if (categories.isEmpty()) {
            // An empty configured list becomes null, which skips the query and returns the
            // still-empty list; the next call checks the configuration again.
            ModelConfiguration.BANNER_CATEGORIES_FOR_CHOOSER.run { if (isEmpty()) null else this }
                    ?.let { mainCategoryNames ->
                        val categoryCursor = categoryQuery.searchGroups(null, mainCategoryNames, null)
                        categoryCursor.use {
                            // One map serves every main row of this load, so a parent shared by
                            // several main categories is read only once.
                            val loadedCategoryMap = mutableMapOf<Long, ShadeCategory>()
                            while (categoryCursor.moveToNext()) {
                                val category = readCategory(categoryCursor, loadedCategoryMap)
                                loadChildren(category)
                                categories += category
                            }

                            // Keep the order of the configured main categories
                            categories.sortWith(compareBy { mainCategoryNames.indexOf(it.reference()) })

                            // The chooser is enabled only when exactly two main categories were
                            // loaded; one or three turn it off. The flags live on shared enum
                            // constants, so every user of these three modes sees the change.
                            val hasEnoughCategories = categories.size == 2
                            TopBannerMode.BANNER.displayShadeCategoryChooser = hasEnoughCategories
                            TopBannerMode.BANNER_MODULAR.displayShadeCategoryChooser = hasEnoughCategories
                            TopBannerMode.BANNER_PRODUCT_CHOOSER.displayShadeCategoryChooser = hasEnoughCategories
                        }

                        // Returns the cached list instance itself, which later calls return
                        // unchanged until clearCache.
                        categories
                    } ?: categories
        } else {
            categories
        }
    }


    /**
     * Expects columns id, catalog id, nullable parent id, name, reference, position and photo
     * style, in that order. A parent missing from the map is fetched through loadCategoryById,
     * which calls back into readCategory and so resolves the whole ancestor chain.
     */
    fun readCategory(cursor: DbRow, loadedCategoryMap: MutableMap<Long, ShadeCategory>): ShadeCategory {
        val tempData = ShadeCategory.ShadeCategoryTempData().apply {
            this.id = cursor.getLong(0)
            // Uses the global DataLayerManager instance rather than the constructor's; the !!
            // throws NullPointerException when it is unset.
            catalog = DataLayerManager.instance!!.catalogs.fetchCatalog(cursor.getLong(1))
            parent = cursor.getLongOrNull(2)?.let {
                val parentCategory = loadedCategoryMap[it]
                        ?: loadCategoryById(it, loadedCategoryMap).also { loaded -> loadedCategoryMap[loaded.id()] = loaded }
                loadedCategoryMap[parentCategory.id()] = parentCategory
                parentCategory
            }
            name = cursor.getString(3)
            reference = cursor.getString(4)
            position = cursor.getLong(5)
            // A blank style means the category inherits its parent's scale policy; any other text
            // is parsed by fromValue.
            photoStyle = cursor.getString(6).run {
                if (isBlank()) ScalePolicy.PARENT_POLICY else ScalePolicy.fromValue(this)
            }
        }


        val category = ShadeCategory(tempData)

        instance.documents.attachDocument(category)
        return category
    }

    /**
     * Works depth-first: each child loads its own subtree before it is added. The map is seeded
     * with this category, so children that point to it as their parent reuse it instead of
     * querying it again.
     */
    fun loadChildren(category: ShadeCategory) {
        val children = mutableSetOf<ShadeCategory>()
        val loadedCategoryMap = mutableMapOf<Long, ShadeCategory>(category.id() to category)
        val categoryQuery = categoryQuery
        categoryQuery.searchGroups(null, null, category.id()).use { cursor ->
            while (cursor.moveToNext()) {
                readCategory(cursor, loadedCategoryMap).run {
                    loadChildren(this)
                    children += this
                }
            }
        }
        category.setChildren(children)
    }

    /**
     * Reads only the first matching row. No row raises IllegalArgumentException, and use still
     * closes the cursor.
     */
    fun loadCategoryById(id: Long, loadedCategoryMap: MutableMap<Long, ShadeCategory>): ShadeCategory {
        categoryQuery.searchGroups(id, null, null).use {
            return if (it.moveToNext()) {
                readCategory(it, loadedCategoryMap)
            } else {
                throw IllegalArgumentException("Could not find shade category : $id")
            }
        }
    }

    /**
     * Goes through the id-keyed categoryCache, which only this method fills. An ExecutionException
     * from getOrLoad is rethrown as IllegalArgumentException carrying the id.
     */
    fun findCategory(id: Long, loadedCategoryMap: MutableMap<Long, ShadeCategory>): ShadeCategory {
        return try {
            categoryCache.getOrLoad(id) {
                loadCategoryById(id, loadedCategoryMap)
            }
        } catch (e: ExecutionException) {
            throw IllegalArgumentException("Could not find shade category for id $id", e)
        }
    }
}
