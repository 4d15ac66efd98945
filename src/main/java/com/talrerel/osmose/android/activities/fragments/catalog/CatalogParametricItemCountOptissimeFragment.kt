/*
 * Offers two door layouts, one for the configured minimum door size and one for the maximum, and
 * stores the chosen door count and door width as parametric values. Each radio label shows the
 * door count and the door size it would give. The minimum option is checked when the view is
 * created. applyParameters writes the checked option's count and width, or null for both when
 * nothing is checked. refreshControls reloads the furniture of the item's category into a
 * selection consumer.
 */
package com.talrerel.osmose.android.activities.fragments.catalog

import app.catalog.view.CatalogItemState
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.appcompat.widget.AppCompatRadioButton
import app.catalog.child.mappers.ErrorConsumer
import app.catalog.child.mappers.FurnitureSelectionConsumer
import app.catalog.view.CatalogItemState.ParametricValues.Dimension
import app.catalog.view.CatalogItemState.ParametricValues.ItemProperty
import app.configurator3.getFlavorString
import app.data.cached.DataLayerManager
import app.datalayer.cached.FurnitureDataSource
import com.talrerel.osmose.android.jcbordelet.R
import com.talrerel.osmose.core.model.objects.server.ParametricConfiguration
import java.math.BigDecimal

class CatalogParametricItemCountOptissimeFragment : CatalogParametricBaseFragment<CatalogParametricItemCountOptissimeFragment.OptissimeHolder>() {
    override val layoutId get() = R.layout.fragment_parametric_optissimeitemcount

    class OptissimeHolder(root: View) : ParametricHolder(root) {
        /**
         * All three views are looked up lazily from the inflated root the first time they are
         * used.
         */
        val radioGroup: RadioGroup by lazy { root.findViewById<RadioGroup>(R.id.fragment_parametric_optissime_radiogroup) }
        val minRadio by lazy { root.findViewById<AppCompatRadioButton>(R.id.fragment_parametric_optissime_radio_min) }
        val maxRadio by lazy { root.findViewById<AppCompatRadioButton>(R.id.fragment_parametric_optissime_radio_max) }
        override fun onCreate2(savedInstanceState: Bundle?) {
        }
    }

    override fun createViewHolder(root: View) = OptissimeHolder(root)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            super.onCreateView(inflater, container, savedInstanceState).also {
                withView {
                    setRadioText(minRadio)
                    setRadioText(maxRadio)
                    // Both radio labels are set before the minimum option is checked, so it is the
                    // default when nothing else has been chosen.
                    radioGroup.check(minRadio.id)
                }
            }

    override fun applyParameters() = withView {
            // Resolves the checked id to its button; with no checked button the id matches no view
            // and the result is null.
            val radioButton: RadioButton? = radioGroup.findViewById(radioGroup.checkedRadioButtonId)
            val doorSize: Int?
            val itemCount: Int?
            if (radioButton != null) {
                // The BigDecimal size is truncated toward zero, e.g. 45.8 is stored as 45.
                doorSize = doorSizeFor(radioButton).toInt()
                itemCount = doorCountFor(radioButton)
            } else {
                // With nothing checked, both values are cleared together, so the count and the
                // width never come from different options.
                itemCount = null
                doorSize = null
            }
            parametricValuesOf(catalogController).setInteger(ItemProperty.ITEM_COUNT, itemCount)
            parametricValuesOf(catalogController).setInteger(ItemProperty.ITEM_WIDTH, doorSize)
        }

    override fun refreshControls() {
        // Keyed by "optissime_furniture", so each refresh replaces the previous furniture query
        // under that key.
        viewHelper.replaceWith("optissime_furniture") {
            // Asks only for displayable furniture of the item's category, leaving rooms out. The
            // stream is collected into one list before the consumer gets it; errors go to the
            // error consumer instead.
            DataLayerManager.getInstance().getFurnitures()
                    .furnituresOfCategory(
                        category = catalogItem.category!!,
                        parametricInformation = null,
                        displayableRule = FurnitureDataSource.DisplayableRule.ONLY_DISPLAYABLE,
                        roomRule = FurnitureDataSource.RoomRule.EXCLUDE_ROOMS
                    ).toList()
                    .subscribe(FurnitureSelectionConsumer(this), ErrorConsumer(this))
        }
    }
    override val title: String get() = getFlavorString(R.string.doors_count)
    override val validateLabel: String get() = getFlavorString(R.string.display_in_3d)

    /**
     * Only the min and max radio ids are valid; any other button throws.
     */
    fun doorSizeFor(radioButton: RadioButton): BigDecimal = when (radioButton.id) {
        R.id.fragment_parametric_optissime_radio_min -> catalogItem.parametricConfiguration!!.optissimeDoorSizeMin
        R.id.fragment_parametric_optissime_radio_max -> catalogItem.parametricConfiguration!!.optissimeDoorSizeMax
        else -> throw IllegalArgumentException("Unsupported radio button id !")
    }

    /**
     * Takes the chosen door size and the total width, which must be set, and passes both to the
     * configuration's door-count formula.
     */
    fun doorCountFor(radioButton: RadioButton): Int =
            doorSizeFor(radioButton).let { width ->
                ParametricConfiguration.optissimeNumberOfDoorsFor(
                    width,
                    parametricValuesOf(catalogController).getDecimal(Dimension.WIDTH)!!
                )
            }

    override val bigDecimalParameters: Array<Dimension> get() = emptyArray()

    override fun showInvalidParameters(
        invalidBigDecimals: Set<CatalogItemState.ParametricValues.Dimension>,
        invalidIntegers: Set<CatalogItemState.ParametricValues.ItemProperty>
    ) = Unit

    /**
     * Both values written by applyParameters are declared here.
     */
    override val integerParameters: Array<ItemProperty> = arrayOf(ItemProperty.ITEM_COUNT, ItemProperty.ITEM_WIDTH)

    companion object {
        @JvmField
        val optissimeCount = 0

        // An extension on the fragment, so it can read the fragment's catalog item and controller
        // to fill the label with the door count first and the truncated door size second.
        private fun CatalogParametricItemCountOptissimeFragment.setRadioText(button: RadioButton) {
            button.setText(
                getFlavorString(R.string.sentence_optissime_doors, doorCountFor(button), doorSizeFor(button).toInt())
            )
        }
    }
}
