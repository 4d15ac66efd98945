/*
 * Forwards each interpolation call to the ExpandViewAction's interpolator, which must be non-null.
 */
package app.catalog.actions

import android.view.animation.Interpolator

class InterpolatorDelegate(
    private val delegate: ExpandViewAction
) : Interpolator {
    override fun getInterpolation(input: Float): Float = delegate.interpolator!!.getInterpolation(input)
}
