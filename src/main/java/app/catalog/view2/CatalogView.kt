/*
 * Gathers the catalog action interfaces and the project search cache and fetcher behind one view.
 * Every member but clearAll takes no argument and returns one provider; clearAll returns nothing.
 * CatalogView extends UnitCallback, so an implementation must also run blocks passed to run. Some
 * accessors are named apart from the type they return: categories gives CatalogActions,
 * priceConfigurations gives ProductActions and zones gives SelectionFilterActions.
 */
package app.catalog.view2

import app.catalog.view.action.CatalogActions
import app.catalog.view.action.CategoryActions
import app.catalog.view.action.CollectionSearchActions
import app.catalog.view.action.FieldActions
import app.catalog.view.action.FilterActions
import app.catalog.view.action.FurnitureActions
import app.catalog.view.action.GroupActions
import app.catalog.view.action.GroupSearchActions
import app.catalog.view.action.HeaderActions
import app.catalog.view.action.ItemActions
import app.catalog.view.action.ItemCountProvider
import app.catalog.view.action.ItemIdsProvider
import app.catalog.view.action.LoadAllAction
import app.catalog.view.action.PartSearchActions
import app.catalog.view.action.PriceActions
import app.catalog.view.action.PriceResetActions
import app.catalog.view.action.PriceUpdateActions
import app.catalog.view.action.ProductActions
import app.catalog.view.action.ProductListActions
import app.catalog.view.action.ProductSearchActions
import app.catalog.view.action.ReloadAction
import app.catalog.view.action.ResetAction
import app.catalog.view.action.ResultActions
import app.catalog.view.action.SelectionActions
import app.catalog.view.action.SelectionFilterActions
import app.catalog.view.action.SetActions
import app.catalog.view.action.ShadeActions
import app.catalog.view.action.ShadeSearchActions
import app.catalog.view.action.SortActions
import app.catalog.view.action.SummaryActions
import app.project.search.ProjectSearchCache
import app.project.search.ProjectSearchFetcher

interface CatalogView : UnitCallback {

    fun resetAction(): ResetAction

    fun itemActions(): ItemActions

    fun selectionActions(): SelectionActions

    fun shadeSearchActions(): ShadeSearchActions

    /**
     * Returns the interface whose method is loadItemIds; itemIdsProvider returns the one declaring
     * loadItemCounts.
     */
    fun itemCountProvider(): ItemCountProvider

    fun projectSearchCache(): ProjectSearchCache

    fun categoryActions(): CategoryActions

    fun productSearchActions(): ProductSearchActions

    fun filterActions(): FilterActions

    fun groupActions(): GroupActions

    fun resultActions(): ResultActions

    /**
     * The only member that is not an accessor, taking no arguments and returning nothing.
     */
    fun clearAll()

    fun itemIdsProvider(): ItemIdsProvider

    fun priceActions(): PriceActions

    fun priceResetActions(): PriceResetActions

    fun priceUpdateActions(): PriceUpdateActions

    /**
     * Returns CatalogActions, which adds and loads catalogs and lists categories, apart from the
     * CategoryActions given by categoryActions.
     */
    fun categories(): CatalogActions

    fun groupSearchActions(): GroupSearchActions

    fun sortActions(): SortActions

    fun furnitureActions(): FurnitureActions

    fun reloadAction(): ReloadAction

    fun productListActions(): ProductListActions

    fun summaryActions(): SummaryActions

    fun shadeActions(): ShadeActions

    fun loadAllAction(): LoadAllAction

    fun setActions(): SetActions

    fun headerActions(): HeaderActions

    /**
     * Returns ProductActions, whose one call loads a product by id.
     */
    fun priceConfigurations(): ProductActions

    fun fieldActions(): FieldActions

    fun collectionSearchActions(): CollectionSearchActions

    fun projectSearchFetcher(): ProjectSearchFetcher

    fun partSearchActions(): PartSearchActions

    /**
     * Shares the SummaryActions type with summaryActions, so the two are told apart only by which
     * accessor is called.
     */
    fun secondarySummaryActions(): SummaryActions

    /**
     * Returns SelectionFilterActions, the selection loading and filtering interface, under the
     * name zones.
     */
    fun zones(): SelectionFilterActions
}
