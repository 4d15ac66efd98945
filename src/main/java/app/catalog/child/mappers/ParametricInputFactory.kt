/*
 * Function applied to the dimensions holder that creates one number input for its dimension and
 * wraps it in a DimensionInput bound to the catalog item's parametric configuration. The input is
 * then appended to the grid and registered under its dimension. Applying it twice for the same
 * dimension adds a second view and replaces the registered input.
 */
package app.catalog.child.mappers

import android.view.LayoutInflater
import app.catalog.view.CatalogItemState.ParametricValues.Dimension
import app.showcase.InputFieldFactory
import com.talrerel.osmose.android.activities.fragments.catalog.CatalogParametricDimensionsFragment
import com.talrerel.osmose.android.activities.fragments.catalog.CatalogParametricDimensionsFragment.DimensionInput
import com.talrerel.osmose.android.runtimeObjects.navigation.catalog.CatalogItem
import com.talrerel.osmose.android.util.views.DecimalEditText

/**
 * Lambda implementation that: adds the number input of one dimension to the dimensions grid and
 * registers it in the holder's inputs, with the range of the catalog item's parametric
 * configuration.
 *
 * @property delegate is the dimensions fragment.
 * @property inflater is the fragment's inflater.
 * @property dimension is the dimension the input edits.
 */
class ParametricInputFactory(
    val delegate: CatalogParametricDimensionsFragment,
    val inflater: LayoutInflater,
    val dimension: Dimension
) : (CatalogParametricDimensionsFragment.DimensionsHolder) -> Unit {

    override fun invoke(holder: CatalogParametricDimensionsFragment.DimensionsHolder) {
        // Read once per call from the display mode and passed on to DimensionInput.
        val isOptissime =
            delegate.catalogItem.displayMode == CatalogItem.DisplayMode.PARAMETRIC_DIMENSIONS_OPTISSIME
        val inputView = InputFieldFactory.configureInput(
            holder.grid,
            DimensionInput.labelFor(holder.grid.context, dimension),
            false,
            InputFieldFactory.InputType.NUMBER,
            null
        )
        // The input view's field is cast to DecimalEditText, and the catalog item must have a
        // parametric configuration, or this fails.
        val dimensionInput = DimensionInput(
            inputView.parent,
            inputView.inputLayout,
            inputView.input as DecimalEditText,
            dimension,
            delegate.catalogItem.parametricConfiguration!!,
            isOptissime
        )
        // The hint shows the label with the allowed range, e.g. "Width (400 - 2400 mm) :".
        inputView.inputLayout.hint = dimensionInput.label
        // Views are appended, so the order of the grid follows the order in which the factories
        // are applied.
        holder.grid.addView(inputView.parent)
        holder.inputs[dimension] = dimensionInput
    }
}
