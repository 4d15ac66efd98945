/*
 * Function applied to the dimensions holder that sets the yes and no radio labels from flavor
 * strings and installs the change listener on the radio group.
 */
package app.catalog.child.mappers

import android.view.LayoutInflater
import android.widget.RadioButton
import app.catalog.actions.AnimationMode
import app.configurator3.getFlavorString
import com.talrerel.osmose.android.activities.fragments.catalog.CatalogParametricDimensionsFragment
import com.talrerel.osmose.android.jcbordelet.R

/**
 * Lambda implementation that: labels the yes / no choice of the dimensions screen and applies
 * each change of it to the depth input.
 *
 * @property delegate is the dimensions fragment.
 * @property inflater is the fragment's inflater.
 */
class ParametricRadioFactory(
    val delegate: CatalogParametricDimensionsFragment,
    val inflater: LayoutInflater
) : (CatalogParametricDimensionsFragment.DimensionsHolder) -> Unit {

    override fun invoke(holder: CatalogParametricDimensionsFragment.DimensionsHolder) {
        val context = holder.radioGroup.context
        holder.radioGroup.findViewById<RadioButton>(R.id.fragment_parametric_radio_yes).text =
            getFlavorString(context, R.string.yes)
        holder.radioGroup.findViewById<RadioButton>(R.id.fragment_parametric_radio_no).text =
            getFlavorString(context, R.string.no)
        // Each check change wraps the new choice in an animated ParametricFieldEnabler run through
        // withView, so picking yes hides the depth input and picking no shows it again. The
        // listener reacts only to later changes, so the current check is not applied by this call.
        holder.radioGroup.setOnCheckedChangeListener { _, checkedId ->
            delegate.withView(
                ParametricFieldEnabler(checkedId == R.id.fragment_parametric_radio_yes, AnimationMode.ANIMATE)
            )
        }
    }
}
