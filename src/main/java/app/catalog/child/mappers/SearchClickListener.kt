/*
 * Click handler for a parametric catalog fragment that applies the entered parameters and checks
 * them against the controller's item state. It then shows which ones are invalid. Only when none
 * are invalid does it hide the keyboard and refresh the controls.
 */
package app.catalog.child.mappers

import android.view.View
import app.catalog.actions.ViewUtils
import com.talrerel.osmose.android.activities.fragments.catalog.CatalogParametricBaseFragment

internal class SearchClickListener(
    private val clickContext: CatalogParametricBaseFragment<*>,
) : View.OnClickListener {
    override fun onClick(sender: View) {
        val externalController = clickContext.catalogController
        val fragment = clickContext
        val controller = externalController!!
        // Clicks while the controller is not visible do nothing.
        if (controller.isVisible()) {
            // apply the entered parameters, then validate them
            fragment.applyParameters()
            // Parameters are applied before these checks run. The chained non-null assertions
            // throw if the item state or its inner state is missing.
            val doubleParams = controller.itemState!!.state!!
                .invalidDimensions(*fragment.bigDecimalParameters)
            val integerParams = controller.itemState!!.state!!
                .invalidItemProperties(*fragment.integerParameters)

            // then update the view
            fragment.showInvalidParameters(doubleParams, integerParams)

            // if no invalid params, hide keyboard
            if (doubleParams.isEmpty() && integerParams.isEmpty()) {
                // currentFocus is null when no view holds focus, and hideKeyboard receives that
                // null as is.
                ViewUtils.hideKeyboard(clickContext.requireActivity().currentFocus)
                clickContext.refreshControls()
            }
        }
    }
}
