package app.cart.controller

import app.catalog.view.CatalogView.CatalogAction
import app.controller.NavigationScreen
import com.talrerel.osmose.android.runtimeObjects.navigation.catalog.CatalogItem
import com.talrerel.osmose.core.model.objects.runtime.search.generic.furnitures.FurnitureSearch

/**
 * Base of the catalogue screens: a search screen over catalogue items, with the catalogue actions
 * as buttons and a furniture search.
 */
abstract class AbstractSearchFragment(
    instanceKey: NavigationScreen.ScreenPlacement
) : AbstractSearchScreen<CatalogItem, CatalogAction, FurnitureSearch>(instanceKey)
