/*
 * Collects a niche's width, height and depth as decimal inputs for a parametric catalog item, in
 * an optissime or classic mode picked from the item's display mode. onCreateView lays out the
 * grid, with the inputs and a yes/no radio group, then fills each input from the stored parametric
 * values. When a stored value is missing, out of range or zero, it falls back to the process-wide
 * DEFAULT_VALUES map and then to configuration defaults. applyParameters reads the inputs back,
 * writes in-range values or null, remembers non-zero ones in DEFAULT_VALUES and sets the
 * parametric type. DimensionInput derives each field's range, length filter, label and error text
 * from the ParametricConfiguration.
 */
package com.talrerel.osmose.android.activities.fragments.catalog

import android.content.Context
import android.os.Bundle
import android.text.InputFilter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioGroup
import androidx.gridlayout.widget.GridLayout
import app.catalog.actions.AnimationMode
import app.catalog.child.mappers.ParametricFieldEnabler
import app.catalog.child.mappers.ParametricInputFactory
import app.catalog.child.mappers.ParametricRadioFactory
import app.catalog.child.mappers.ParametricTextFactory
import app.catalog.view.CatalogItemState.ParametricValues
import app.catalog.view.CatalogItemState.ParametricValues.Dimension
import app.catalog.view.CatalogItemState.ParametricValues.ItemProperty
import app.configurator3.getFlavorString
import app.configurator3.withColon
import app.showcase.BaseContent
import com.google.android.material.textfield.TextInputLayout
import com.talrerel.osmose.android.jcbordelet.R
import com.talrerel.osmose.android.runtimeObjects.navigation.catalog.CatalogItem
import com.talrerel.osmose.android.util.views.DecimalEditText
import com.talrerel.osmose.core.model.enums.furniture.ParametricType
import com.talrerel.osmose.core.model.objects.server.ParametricConfiguration
import java.math.BigDecimal

class CatalogParametricDimensionsFragment : CatalogParametricBaseFragment<CatalogParametricDimensionsFragment.DimensionsHolder>() {
    override val bigDecimalParameters: Array<Dimension>
        get() = arrayOf(Dimension.WIDTH, Dimension.HEIGHT, Dimension.DEPTH)
    /**
     * Empty because this screen edits no integer properties, only the three decimal dimensions.
     */
    override val integerParameters: Array<ItemProperty>
        get() = emptyArray()
    override val title: String
        get() = getString(R.string.dimensions_of_the_niche)

    override val validateLabel: String
        get() = getString(R.string.next)
    override val layoutId: Int
        get() = R.layout.fragment_parametric_dimensions

    override fun applyParameters() {
        withView {
            val values: ParametricValues = parametricValuesOf(catalogController)
            // The "yes" button is the one that forces depth to zero in the loop below.
            val isEnabled: Boolean = radioGroup.checkedRadioButtonId == R.id.fragment_parametric_radio_yes
            // inputs is a LinkedHashMap, so keys are visited in the order their inputs were added
            // to it.
            for ((key: Dimension, input: DimensionInput) in inputs) {
                // Depth is forced to zero when "yes" is checked
                val realValue: BigDecimal? =
                    (if (key == Dimension.DEPTH && isEnabled) BigDecimal.ZERO else null)
                        ?: input.input.validateAndFormat(true).takeIf { isInRange(input, it) }
                // Null is stored when the formatted value is null or outside min..max, e.g. 2500
                // against a 300–2400 range.
                values.setDecimal(
                    key,
                    realValue
                )

                // Zero and null entries are dropped from DEFAULT_VALUES, so a depth forced to zero
                // never becomes a later default.
                if (realValue != null && realValue != BigDecimal.ZERO) {
                    DEFAULT_VALUES[key] = realValue
                } else {
                    DEFAULT_VALUES.remove(key)
                }
            }

            values.type = if (isOptissime) {
                ParametricType.OPTIMUM_OPTISSIME
            } else {
                ParametricType.OPTIMUM_CLASSIC
            }

            // In optissime mode height is always overwritten after the loop with the
            // configuration's optissime default; the !! throws if the item has no parametric
            // configuration.
            if (isOptissime) {
                val height: BigDecimal = catalogItem.parametricConfiguration!!.optissimeHeightDefault
                values.setDecimal(Dimension.HEIGHT, height)
            }
        }
    }

    /**
     * Does nothing when catalogController is null; otherwise it clears item count and width before
     * reselecting the item, and the !! calls throw if itemState or its state is null.
     */
    override fun refreshControls() {
        catalogController?.apply {
            itemState!!.state!!.setInteger(ItemProperty.ITEM_COUNT, null)
            itemState!!.state!!.setInteger(ItemProperty.ITEM_WIDTH, null)
            itemState!!.selectItem(catalogItem)
        }
    }

    /**
     * Every input's error is reset each call: keys in invalidBigDecimals get their message and all
     * others get null.
     */
    override fun showInvalidParameters(invalidBigDecimals: Set<Dimension>, invalidIntegers: Set<ItemProperty>) {
        withView {
            inputs.onEach { (key: Dimension, value: DimensionInput) ->
                value.inputLayout
                    .error = if (invalidBigDecimals.contains(element = key)) value.errorMessage else null
            }
        }
    }

    override fun createViewHolder(root: View): DimensionsHolder = DimensionsHolder(root = root)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return super.onCreateView(
            inflater,
            container,
            savedInstanceState,
        ).also {
            withView {
                with(receiver = grid) {
                    // Two columns only on a tablet held in landscape; otherwise everything stacks
                    // in one column.
                    columnCount = if (isTablet && isLandscape) 2 else 1

                    // Children are added in display order: a text view replaces the height input
                    // in optissime mode, then width, the radio group and depth.
                    if (isOptissime) {
                        withView(ParametricTextFactory(delegate = this@CatalogParametricDimensionsFragment, inflater))
                    } else {
                        addDimensionInput(inflater, Dimension.HEIGHT)
                    }
                    addDimensionInput(inflater, Dimension.WIDTH)
                    withView(
                        ParametricRadioFactory(
                            delegate = this@CatalogParametricDimensionsFragment,
                            inflater
                        )
                    )
                    addDimensionInput(inflater, Dimension.DEPTH)

                    // Read after the radio factory has run, so the enabler applies the group's
                    // initial checked state without animation.
                    val isEnabled: Boolean = radioGroup.checkedRadioButtonId == R.id.fragment_parametric_radio_yes
                    withView(ParametricFieldEnabler(isEnabled, AnimationMode.INSTANT))
                }
            }

            runOnLayout {
                for ((key: Dimension, value: DimensionInput) in inputs) {
                    with(receiver = value) {
                        // Hint animation is off while values are set from code and turned back on
                        // at the end of each iteration.
                        inputLayout.isHintAnimationEnabled = false

                        // Fallback chain, e.g. with a stored 0 the last entered 1200 is used if it
                        // lies in range; otherwise the configuration default is used, and that
                        // default is not range-checked.
                        var number: BigDecimal? = parametricValuesOf(catalogController).getDecimal(key)
                        if (!isInRange(value, number) || BigDecimal.ZERO == number) {
                            number = DEFAULT_VALUES[key]
                            if (!isInRange(value, number)) {
                                number = defaultValue
                            }
                        }

                        if (null != number) {
                            input.setValue(number)
                        } else {
                            // The cast selects the CharSequence overload of setText, which empties
                            // the field.
                            input.setText(null as CharSequence?)
                        }

                        inputLayout.isHintAnimationEnabled = true
                        // Clears error text on all inputs, so prefilled values start without
                        // errors.
                        showInvalidParameters(emptySet(), emptySet())
                    }
                }
            }
        }
    }

    private fun addDimensionInput(inflater: LayoutInflater, dimension: Dimension) {
        withView(ParametricInputFactory(delegate = this, inflater, dimension))
    }

    private val isOptissime: Boolean
        get() = catalogItem.displayMode == CatalogItem.DisplayMode.PARAMETRIC_DIMENSIONS_OPTISSIME

    /**
     * Binds one dimension's views to the limits, label and error message taken from the
     * configuration for the current mode.
     */
    class DimensionInput(
        val mainView: View,
        val inputLayout: TextInputLayout,
        val input: DecimalEditText,
        key: Dimension,
        parametricConfiguration: ParametricConfiguration,
        isOptissime: Boolean
    ) {
        val min: BigDecimal
        val max: BigDecimal
        val defaultValue: BigDecimal
        val label: String
        val errorMessage: String

        companion object {
            /**
             * Maps each dimension to its string resource, resolved through getFlavorString.
             */
            fun labelFor(context: Context, key: Dimension): String {
                val label: String
                val resource: Int = when (key) {
                    Dimension.WIDTH -> R.string.width
                    Dimension.HEIGHT -> R.string.height
                    Dimension.DEPTH -> R.string.depth
                }
                label = getFlavorString(context, resource)
                return label
            }

            /**
             * Picks the optissime or classic default for the key from the configuration.
             */
            fun defaultValueOf(
                key: Dimension,
                parametricConfiguration: ParametricConfiguration,
                isOptissime: Boolean
            ): BigDecimal {
                val defaultValue: BigDecimal = when (key) {
                    Dimension.WIDTH -> if (isOptissime) {
                        parametricConfiguration.optissimeWidthDefault
                    } else {
                        parametricConfiguration.widthDefault
                    }

                    Dimension.HEIGHT -> if (isOptissime) {
                        parametricConfiguration.optissimeHeightDefault
                    } else {
                        parametricConfiguration.heightDefault
                    }

                    Dimension.DEPTH -> if (isOptissime) {
                        parametricConfiguration.optissimeDepthDefault
                    } else {
                        parametricConfiguration.depthDefault
                    }
                }

                return defaultValue
            }
        }

        /**
         * Sets min, max and the error resource per key; the else branch throws for any key other
         * than the three dimensions.
         */
        init {
            val errorResource: Int
            when (key) {
                Dimension.WIDTH -> {
                    min = if (isOptissime) parametricConfiguration.optissimeWidthMin else parametricConfiguration.widthMin
                    max = if (isOptissime) parametricConfiguration.optissimeWidthMax else parametricConfiguration.widthMax
                    errorResource = R.string.sentence_invalid_width
                }
                Dimension.HEIGHT -> {
                    min = if (isOptissime) parametricConfiguration.optissimeHeightMin else parametricConfiguration.heightMin
                    max = if (isOptissime) parametricConfiguration.optissimeHeightMax else parametricConfiguration.heightMax
                    errorResource = R.string.sentence_invalid_height
                }
                Dimension.DEPTH -> {
                    min = if (isOptissime) parametricConfiguration.optissimeDepthMin else parametricConfiguration.depthMin
                    max = if (isOptissime) parametricConfiguration.optissimeDepthMax else parametricConfiguration.depthMax
                    errorResource = R.string.sentence_invalid_depth
                }
                else -> throw IllegalArgumentException("Unsupported big decimal key : $key")
            }
            defaultValue = defaultValueOf(key, parametricConfiguration, isOptissime)
            // toInt drops any fractional part, so the label and error message show whole numbers.
            val minInt = min.toInt()
            val maxInt = max.toInt()
            // The character limit is the digit count of the integer max, e.g. 2400 allows 4
            // characters; the filter counts every character typed, not only digits.
            val length = Integer.toString(maxInt).length
            input.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(length))

            val context = inputLayout.context
            // With min 300 and max 2400 this builds the dimension name, then " (300 - 2400 ", the
            // mm string and ")", then applies withColon.
            label = StringBuilder(50)
                .append(labelFor(context, key))
                .append(" (")
                .append(BigDecimal(minInt))
                .append(" - ")
                .append(maxInt)
                .append(" ")
                .append(getFlavorString(context, R.string.mm))
                .append(")")
                .toString()
                .withColon()
            // The error resource is formatted with the integer min and max as arguments.
            errorMessage = getFlavorString(context, errorResource, minInt, maxInt)
        }
    }

    companion object {
        // Last valid values entered, reused as defaults
        @JvmField
        val DEFAULT_VALUES: HashMap<Dimension, BigDecimal> = HashMap()

        /**
         * Both bounds are inclusive, and null is never in range.
         */
        fun isInRange(input: DimensionInput, decimal: BigDecimal?): Boolean {
            return decimal != null && decimal >= input.min && decimal <= input.max
        }
    }

    class DimensionsHolder(root: View) : CatalogParametricBaseFragment.ParametricHolder(root) {
        /**
         * Looked up lazily on first access, so the root must already hold the grid by then.
         */
        val grid: GridLayout by lazy { findView(R.id.fragment_parametric_dimensions_grid) as GridLayout }
        /**
         * Insertion order decides the order of the fill and apply loops.
         */
        val inputs: MutableMap<Dimension, DimensionInput> = LinkedHashMap()
        val radioGroup: RadioGroup by lazy { findView(R.id.fragment_parametric_radiogroup) as RadioGroup }

        override fun onCreate2(savedInstanceState: Bundle?) {
            // no op
        }

        /**
         * Clearing the map drops references to the released views, so a recreated view starts with
         * no inputs.
         */
        override fun onRelease() {
            inputs.clear()
        }
    }
}
