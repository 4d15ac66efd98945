/*
 * Function applied to the dimensions holder that enables or disables the depth input and animates
 * its view out or in to match.
 */
package app.catalog.child.mappers

import android.view.View
import app.catalog.actions.AnimationBuilder
import app.catalog.actions.AnimationMode
import app.catalog.actions.AnimationType
import app.catalog.view.CatalogItemState.ParametricValues.Dimension
import com.talrerel.osmose.android.activities.fragments.catalog.CatalogParametricDimensionsFragment

/**
 * Lambda implementation that: shows the depth input only while the "yes" choice is off, since
 * that choice forces the depth to zero.
 *
 * @property isEnabled is whether the "yes" radio button is checked.
 * @property mode tells whether the change is animated.
 */
class ParametricFieldEnabler(
    val isEnabled: Boolean,
    val mode: AnimationMode
) : (CatalogParametricDimensionsFragment.DimensionsHolder) -> Unit {

    override fun invoke(holder: CatalogParametricDimensionsFragment.DimensionsHolder) {
        // Does nothing when the holder has no depth input.
        val depth = holder.inputs[Dimension.DEPTH] ?: return
        depth.input.isEnabled = !isEnabled
        // E.g. isEnabled true disables the input, runs ALPHA_OUT and sets the view GONE; false
        // enables it, runs ALPHA_IN and sets it VISIBLE.
        AnimationBuilder(
            depth.mainView,
            if (isEnabled) AnimationType.ALPHA_OUT else AnimationType.ALPHA_IN,
            null
        ).setAnimType(mode).start()
        depth.mainView.visibility = if (isEnabled) View.GONE else View.VISIBLE
    }
}
