/*
 * Sets a category's shade count for a given shade, getting the count through the shade category
 * cache.
 */
package app.configuration

import app.data.cached.DataLayerManager
import app.datalayer.cached.ShadeCategoryCache
import app.datalayer.cached.ShadeCountFunction
import com.talrerel.osmose.core.model.objects.runtime.search.shades.ShadeSearch
import com.talrerel.osmose.core.model.objects.server.Shade
import com.talrerel.osmose.core.model.objects.server.ShadeCategory

object ShadeCategoryCounter : (ShadeCategory, Shade) -> Unit {
	override fun invoke(category: ShadeCategory, target: Shade) {
		// The !! throws if the manager instance is not yet set, and the cast fails if the layer is
		// not a ShadeCategoryCache.
		val cache = DataLayerManager.instance!!.getDataLayer(DataLayerManager.DataLayerType.SHADE_CATEGORIES)
			as ShadeCategoryCache
		val search = ShadeSearch.ShadeSearchOutput.empty()
		// The search is limited to the ids returned by childrenWithAllChildren.
		search.setCategoryIds(category.childrenWithAllChildren().map { it.id() })
		// The key pairs the shade's relationship with the category, and a ShadeCountFunction over
		// the shade and this search is the loader.
		category.setShadeCount(cache.partCategoryCache.getOrLoad(
			target.relationship() to category,
			ShadeCountFunction(target, search)
		))
	}
}
