/*
 * Shows one button per door count allowed for the current total width and stores the chosen count
 * as the item-count parametric value. When the view is created, the grid's column count is set
 * from the catalog display mode. The allowed range is then derived from the stored width. The
 * count defaults to the middle of that range, and a button is built for each count before the
 * selector runs. The companion's doorCount is shared by every instance and is overwritten on each
 * view creation.
 */
package com.talrerel.osmose.android.activities.fragments.catalog

import app.catalog.view.CatalogItemState
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.gridlayout.widget.GridLayout
import app.catalog.child.mappers.ItemCountButtonSelector
import app.catalog.child.mappers.ItemCountButtonCreator
import app.catalog.view.CatalogItemState.ParametricValues.Dimension
import app.catalog.view.CatalogItemState.ParametricValues.ItemProperty
import app.catalog.view.CatalogView.CatalogDisplayMode as DisplayMode
import app.configurator3.getFlavorString
import com.talrerel.osmose.android.jcbordelet.R
import com.talrerel.osmose.android.runtimeObjects.navigation.catalog.CatalogItem
import java.math.BigDecimal

class CatalogParametricItemCountFragment : CatalogParametricBaseFragment<CatalogParametricItemCountFragment.ItemCountHolder>() {
    override val layoutId: Int = R.layout.fragment_parametric_itemcount

    /**
     * Holds the button grid and a map of the created buttons keyed by Int; releasing the holder
     * empties the map so no buttons outlive the view.
     */
    class ItemCountHolder(root: View) : ParametricHolder(root) {
        /**
         * Lazy, so the grid is only looked up on first use, after the root layout has been
         * inflated.
         */
        val grid by lazy<GridLayout> { root.findViewById<GridLayout>(R.id.fragment_parametric_itemcount_grid) }
        val buttons = HashMap<Int, Button>()
        override fun onCreate2(savedInstanceState: Bundle?) {}
        override fun onRelease() = buttons.clear()
    }

    override fun createViewHolder(root: View) = ItemCountHolder(root)

    /**
     * Static mutable value: every creation of this fragment overwrites it with the midpoint of the
     * current range.
     */
    companion object { @JvmField var doorCount = 1 }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        super.onCreateView(inflater, container, savedInstanceState).also {
            // The `when` must cover every display mode, and each mode maps to its own integer
            // resource for the grid's column count.
            val columnsRes = when (catalogController!!.displayMode) {
                DisplayMode.DRAWER -> R.integer.parametric_itemcount_columns_drawer
                DisplayMode.FULLSCREEN, DisplayMode.HOME -> R.integer.parametric_itemcount_columns_fullscreen
                DisplayMode.VISUALIZATION -> R.integer.parametric_itemcount_columns_configurator
            }
            withView { grid.columnCount = resources.getInteger(columnsRes) }
            // The width must already be set in the parametric values; a null width throws here.
            val width = parametricValuesOf(catalogController).let { it.getDecimal(Dimension.WIDTH)!! }
            // Inclusive range, e.g. a minimum of 2 and a maximum of 5 doors gives 2..5, which
            // yields four buttons.
            val itemCountRange = catalogItem.parametricConfiguration!!.minimumDoorCountFor(width)..
                    catalogItem.parametricConfiguration!!.maximumDoorCountFor(width)
            // Default to the middle of the allowed range when no count is set yet
            doorCount = (itemCountRange.start + itemCountRange.endInclusive) / 2
            // An item count the user already chose is kept; only a missing count is replaced by
            // the midpoint, e.g. (2 + 5) / 2 = 3 by integer division.
            if (parametricValuesOf(catalogController).let { it.getInteger(ItemProperty.ITEM_COUNT) } == null)
                parametricValuesOf(catalogController).setInteger(ItemProperty.ITEM_COUNT, doorCount)
            // The lambda's doorCount shadows the companion field, so each creator gets its own
            // count from the range, not the midpoint.
            itemCountRange.forEach { doorCount -> withView(ItemCountButtonCreator(this, inflater, doorCount)) }
            // Runs after every count has its button created.
            withView(ItemCountButtonSelector(this))
        }

    override fun applyParameters() = Unit
    /**
     * Deselects this fragment's catalog item in the controller's item state; both the controller
     * and its item state must be non-null.
     */
    override fun refreshControls() = catalogController!!.itemState!!.run { deselectItem(catalogItem) }
    override val title: String get() = getFlavorString(R.string.doors_count)
    /**
     * Any catalog action other than add to cart, display category or visualize throws instead of
     * producing a label.
     */
    override val validateLabel: String get() =
        when (catalogItem.action) {
            CatalogItem.CatalogItemAction.ADD_TO_CART -> getFlavorString(R.string.add_to_cart)
            CatalogItem.CatalogItemAction.DISPLAY_CATEGORY -> getFlavorString(R.string.next)
            CatalogItem.CatalogItemAction.VISUALIZE -> getFlavorString(R.string.display_in_3d)
            else -> throw IllegalArgumentException("Unsupported parametric end action : ${catalogItem.action}")
        }
    /**
     * Only the item count is an integer parameter here; no decimal dimensions are edited.
     */
    override val integerParameters = arrayOf(ItemProperty.ITEM_COUNT)
    override val bigDecimalParameters = emptyArray<Dimension>()
    override fun showInvalidParameters(
        invalidBigDecimals: Set<CatalogItemState.ParametricValues.Dimension>,
        invalidIntegers: Set<CatalogItemState.ParametricValues.ItemProperty>
    ) = Unit
}
