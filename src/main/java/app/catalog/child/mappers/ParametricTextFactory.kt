/*
 * Function applied to the dimensions holder that appends a read-only text line with the configured
 * default optissime height in place of a height input.
 */
package app.catalog.child.mappers

import android.view.LayoutInflater
import android.widget.TextView
import app.catalog.view.CatalogItemState.ParametricValues.Dimension
import app.configurator3.getFlavorString
import app.configurator3.withColon
import com.talrerel.osmose.android.activities.fragments.catalog.CatalogParametricDimensionsFragment
import com.talrerel.osmose.android.activities.fragments.catalog.CatalogParametricDimensionsFragment.DimensionInput
import com.talrerel.osmose.android.jcbordelet.R

/**
 * Lambda implementation that: shows the fixed optissime height as a text in place of the height
 * input.
 *
 * @property delegate is the dimensions fragment.
 * @property inflater is the fragment's inflater.
 */
class ParametricTextFactory(
    val delegate: CatalogParametricDimensionsFragment,
    val inflater: LayoutInflater
) : (CatalogParametricDimensionsFragment.DimensionsHolder) -> Unit {

    override fun invoke(holder: CatalogParametricDimensionsFragment.DimensionsHolder) {
        val context = holder.grid.context
        // The catalog item must have a parametric configuration, and its optissime default height
        // is used with no check of the display mode.
        val height = delegate.catalogItem.parametricConfiguration!!.optissimeHeightDefault
        // e.g. "Height: 2200 mm"; the height is fixed by the configuration in optissime mode.
        val text = DimensionInput.labelFor(context, Dimension.HEIGHT).withColon() + " " +
            height.toInt() + " " + getFlavorString(context, R.string.mm)
        // The height is truncated by toInt, so 2200.7 shows as 2200, and the text view is appended
        // after any views already in the grid.
        holder.grid.addView(TextView(context).apply { this.text = text })
    }
}
