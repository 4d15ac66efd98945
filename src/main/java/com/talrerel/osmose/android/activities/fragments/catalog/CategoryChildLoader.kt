/*
 * Reloads the catalog child list when a refresh applies. It picks a Flowable of CategoryChild
 * items that matches the catalog item's display mode and hands it to a CategoryLoader, which is
 * installed as the fragment's DATA source. The fragment's adapter, catalogItem and
 * catalogController are read throughout, so catalogController must be set before invoke runs. A
 * bookmark refresh re-binds every adapter row, whether or not a reload happened.
 */
package com.talrerel.osmose.android.activities.fragments.catalog

import app.drawer.RefreshHelper
import app.drawer.BaseActivity
import app.catalog.child.mappers.CategoryLoader
import app.catalog.child.mappers.CategoryMapper
import app.catalog.child.mappers.IdsMapper
import app.catalog.child.mappers.SearchCategoryMapper
import app.catalog.child.mappers.ServerCaptureMapper
import app.catalog.view.CatalogView as CatalogController
import com.talrerel.osmose.android.runtimeObjects.navigation.catalog.CatalogItem
import app.showcase.FadeController
import app.controller2.AppImplementation
import app.core.common.data.database.AppDatabaseHolder
import app.cache.capture.BookmarkTable as BookmarkStorage
import app.cache.capture.StorageDatabase
import app.data.cached.DataLayerManager
import app.datalayer.cached.CategoryData
import app.datalayer.cached.FurnitureDataSource
import com.talrerel.osmose.core.model.objects.runtime.search.generic.furnitures.FurnitureSearch
import com.talrerel.osmose.core.model.objects.server.CategoryChild
import java.util.concurrent.atomic.AtomicReference
import io.reactivex.rxjava3.core.Flowable

class CategoryChildLoader(
	val fragment: CatalogCategoryChildFragment,
	val menuSections: Array<out AppImplementation.MenuSection>,
) : Function1<CatalogCategoryChildFragment.FurnitureViewHolder, Unit> {
	override fun invoke(holder: CatalogCategoryChildFragment.FurnitureViewHolder) {
		// With an empty menuSections, a reload needs an empty adapter as well as shouldRefresh
		// agreeing. Any passed section makes a non-empty adapter reload too.
		if (RefreshHelper.shouldRefresh(
				AppImplementation.MenuSection.CATEGORY_CHILDREN,
				false,
				*menuSections,
			) &&
			(menuSections.isNotEmpty() || fragment.mAdapter.isEmpty())
		) {
			// Search results always show the loading view. The other modes show it only while the
			// adapter has no items.
			if (fragment.catalogItem.displayMode == CatalogItem.DisplayMode.SEARCH_RESULTS) {
				holder.loadingView.show()
			} else {
				holder.loadingView.showIfEmpty(fragment.mAdapter)
			}
			// In VISUALIZATION mode only displayable furniture is requested. Every other mode
			// requests ALL.
			val displayableRule =
				if (fragment.catalogController!!.displayMode === CatalogController.CatalogDisplayMode.VISUALIZATION) FurnitureDataSource.DisplayableRule.ONLY_DISPLAYABLE else FurnitureDataSource.DisplayableRule.ALL
			// Branches follow the declaration order of the display modes.
			val furnitureObservable =
				when (fragment.catalogItem.displayMode) {
					CatalogItem.DisplayMode.ALL_CHILDREN -> {
						val categoryData =
							DataLayerManager.instance!!.getDataLayer(DataLayerManager.DataLayerType.CATEGORIES) as CategoryData
						val categoryObservable =
							categoryData.observeCategoryTree(fragment.catalogItem.category, fragment.catalogItem.catalog!!).toList()
						// The cache lets the single category-tree list feed both mappers without
						// observing the tree twice. The ServerCaptureMapper items are emitted only
						// after every CategoryMapper item.
						val splitEmission = categoryObservable.cache()
						splitEmission.flatMapPublisher(CategoryMapper(fragment, displayableRule)).cast(CategoryChild::class.java)
							.concatWith(splitEmission.flatMapPublisher(ServerCaptureMapper))
					}

					CatalogItem.DisplayMode.BOOKMARKS -> {
						val bookmarkStorage =
							AppDatabaseHolder.instance!!.captureStore.get(StorageDatabase.StorageType.BOOKMARKS) as BookmarkStorage
						// The bookmarks are gathered into one list before IdsMapper runs. The
						// flatMap call passes delayErrors false and the default bufferSize for
						// both concurrency and prefetch.
						bookmarkStorage.observeBookmarks().toList()
							.toFlowable()
							.flatMap(IdsMapper, false, Flowable.bufferSize(), Flowable.bufferSize())
							.cast(CategoryChild::class.java)
					}

					// Without a collection this mode yields an empty stream. With one, it lists
					// the collection's furniture and includes rooms.
					CatalogItem.DisplayMode.COLLECTION, CatalogItem.DisplayMode.COLLECTION_FOR_REPLACEMENT ->
						if (fragment.catalogItem.collection != null) {
							DataLayerManager.instance!!.furnitures.furnituresOfCatalog(
								fragment.catalogItem.catalog!!,
								fragment.catalogItem.collection!!.id(),
								fragment.catalogController!!.parametricInformation(),
								null as FurnitureSearch?,
								displayableRule,
								FurnitureDataSource.RoomRule.INCLUDE_ROOMS,
							).cast(
								CategoryChild::class.java,
							)
						} else {
							Flowable.empty()
						}

					CatalogItem.DisplayMode.DIRECT_CHILDREN -> fragment.furnitureFlowable(displayableRule)

					// With a collection, this runs the same catalog query but applies the current
					// search and excludes rooms. Otherwise the category tree is filtered through
					// SearchCategoryMapper.
					CatalogItem.DisplayMode.SEARCH_RESULTS -> {
						val search = fragment.catalogController!!.searchState.getSearch()
						if (fragment.catalogItem.collection != null) {
							DataLayerManager.instance!!.furnitures.furnituresOfCatalog(
								fragment.catalogItem.catalog!!,
								fragment.catalogItem.collection!!.id(),
								fragment.catalogController!!.parametricInformation(),
								search,
								displayableRule,
								FurnitureDataSource.RoomRule.EXCLUDE_ROOMS,
							).cast(CategoryChild::class.java)
						} else {
							val categoryData =
								DataLayerManager.instance!!.getDataLayer(DataLayerManager.DataLayerType.CATEGORIES) as CategoryData
							categoryData.observeCategoryTree(fragment.catalogItem.category, fragment.catalogItem.catalog!!).toList()
								.flatMapPublisher(SearchCategoryMapper(fragment, search, displayableRule))
						}
					}

					else -> fragment.furnitureFlowable(displayableRule)
				}
			// A fresh list and header flag are made for each reload and shared with the
			// CategoryLoader, so no state carries over from an earlier load. The flag starts at
			// false.
			val temporaryCache = ArrayList<CategoryChild>()
			val shouldUpdateHeader = AtomicReference<Boolean?>(false)
			// Replacing the DATA source drops any loader installed by an earlier invoke.
			fragment.viewHelper.replaceWith(
				CatalogCategoryChildFragment.SourceKind.DATA,
				CategoryLoader(
					this,
					holder,
					furnitureObservable,
					temporaryCache,
					shouldUpdateHeader,
				),
			)
		}
		// This check is separate from the reload, so it runs even when no reload happened.
		if (RefreshHelper.shouldRefresh(AppImplementation.MenuSection.BOOKMARKS, false, *menuSections)) {
			fragment.mAdapter.notifyAllItemsChanged()
		}
	}
}
