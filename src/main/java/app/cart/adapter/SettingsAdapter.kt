/*
 * Shows a settings screen as a list, where each SettingItem is wrapped in a SettingsItem that
 * picks a layout, a view holder and a binding by the item's SettingItemType. The list calls
 * getLayoutResInternal, then createViewHolderInternal, whose holder looks up only the views that
 * type's layout has, then bindViewHolderInternal, which copies the item's values into those views.
 * Each bind clears the widget's listener, sets the values, then posts a runnable after the values
 * are set, so recycled holders are rebound in that order. A click on an item whose kind is OTHER
 * passes its SettingItem to the ResultListener given to the constructor.
 */
package app.cart.adapter

import android.text.InputType
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.SeekBar
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.Fragment
import com.google.android.material.textfield.TextInputLayout
import com.talrerel.osmose.android.jcbordelet.R
import com.talrerel.osmose.android.util.views.DecimalEditText
import com.talrerel.osmose.android.util.views.TalrerelButton
import com.talrerel.osmose.android.util.views.TalrerelEditText
import com.talrerel.osmose.android.util.views.TalrerelTextView
import app.adapter.BaseItemAdapter
import recycler.expand.ExpandableViewHolder
import d.a.a.a.b.o2.listitem.ListItem
import d.a.a.a.b.o2.listitem.SortableItem
import app.catalog.actions.ResourceHelper
import app.listener.ResultListener
import app.settings.items.ButtonWithLabelItem
import app.settings.items.ButtonsItem
import app.settings.items.DecimalItem
import app.settings.items.EditTextItem
import app.settings.items.LicenseItem
import app.settings.items.SettingItem
import app.settings.items.SliderItem
import app.settings.items.SpinnerItem
import app.settings.items.SubtitleItem
import app.settings.items.SwitchItem
import app.settings.items.TextValueItem
import app.settings.items.TitleItem
import java.lang.ref.WeakReference
import java.math.BigDecimal
import java.math.RoundingMode

/**
 * The fragment is kept only through a WeakReference, so this adapter does not by itself keep the
 * fragment alive.
 */
class SettingsAdapter(context: Fragment, val listener: ResultListener) : BaseItemAdapter<SortableItem<*, *>>() {


    var selectedPosition: Int? = null

    init {
        fragmentRef = WeakReference(context)
    }

    /**
     * Every item in this adapter is cast to SettingsItem, and any other class throws
     * ClassCastException. Only items of kind OTHER reach the listener, and the method returns
     * false in both cases.
     */
    override fun onOtherItemClick(item: SortableItem<*, *>, position: Int): Boolean {
        val settingsItem = item as SettingsItem
        if (settingsItem.type() !== SortableItem.ItemKind.OTHER) {
            return false
        }
        listener.onResult(item.content()!! as SettingItem)
        return false
    }

    /**
     * Every view field starts null and only the fields for the type given to the constructor are
     * filled. bindViewHolderInternal dereferences them with !!, so a holder must only be bound to
     * items of the type it was built for, or a NullPointerException follows.
     */
    class SettingsViewHolder : ExpandableViewHolder {
        var label: TalrerelTextView? = null
        var decimalEditText: DecimalEditText? = null
        var editText: TalrerelEditText? = null
        var inputLayout: TextInputLayout? = null
        var switchView: SwitchCompat? = null
        var spinner: Spinner? = null
        var valueText: TextView? = null
        var slider: SeekBar? = null
        var previousButton: View? = null
        var nextButton: View? = null
        var button1: TalrerelButton? = null
        var button2: TalrerelButton? = null
        var button3: TalrerelButton? = null

        /**
         * Leaves every view field null. It is used for empty holders, which are never bound
         * through the type branches below.
         */
        constructor(itemView: View, adapter: eu.davidea.flexibleadapter.FlexibleAdapter<*>) : super(itemView, adapter)

        /**
         * Each branch reads the ids that the matching layout in getLayoutResInternal contains.
         * Adding a type means updating this when, the layout when and the bind when together.
         */
        constructor(itemView: View, type: SettingItem.SettingItemType, adapter: eu.davidea.flexibleadapter.FlexibleAdapter<*>) : super(itemView, adapter) {
            when (type) {
                SettingItem.SettingItemType.BUTTONS -> {
                    button1 = itemView.findViewById(R.id.item_settings_button1)
                    button2 = itemView.findViewById(R.id.item_settings_button2)
                    button3 = itemView.findViewById(R.id.item_settings_button3)
                }
                SettingItem.SettingItemType.BUTTON_WITH_LABEL -> {
                    button1 = itemView.findViewById(R.id.item_settings_button1)
                    label = itemView.findViewById(R.id.item_settings_label)
                }
                SettingItem.SettingItemType.EDIT_TEXT -> {
                    label = itemView.findViewById(R.id.item_settings_label)
                    editText = itemView.findViewById(R.id.item_settings_edittext)
                    inputLayout = itemView.findViewById(R.id.item_settings_edittext_layout)
                }
                SettingItem.SettingItemType.SWITCH -> {
                    label = itemView.findViewById(R.id.item_settings_label)
                    switchView = itemView.findViewById(R.id.item_settings_switch)
                    // A tap on the label flips the switch as well, and toggle goes through
                    // setChecked, so whatever checked listener is attached at that moment also
                    // fires.
                    label!!.setOnClickListener { switchView!!.toggle() }
                }
                SettingItem.SettingItemType.SPINNER -> {
                    label = itemView.findViewById(R.id.item_settings_label)
                   spinner = itemView.findViewById(R.id.item_settings_spinner)
                }
                SettingItem.SettingItemType.SLIDER -> {
                    label = itemView.findViewById(R.id.item_settings_label)
                    slider = itemView.findViewById(R.id.item_settings_slider)
                    valueText = itemView.findViewById(R.id.item_settings_text)
                    previousButton = itemView.findViewById(R.id.item_settings_previous)
                    nextButton = itemView.findViewById(R.id.item_settings_next)
                }
                SettingItem.SettingItemType.TITLE -> {
                    label = itemView.findViewById(R.id.item_settings_label)
                }
                SettingItem.SettingItemType.SUBTITLE -> {
                    label = itemView.findViewById(R.id.item_settings_label)
                }
                SettingItem.SettingItemType.TEXT_VALUE -> {
                    label = itemView.findViewById(R.id.item_settings_label)
                    valueText = itemView.findViewById(R.id.item_settings_text)
                }
                SettingItem.SettingItemType.DECIMAL -> {
                    label = itemView.findViewById(R.id.item_settings_label)
                    decimalEditText = itemView.findViewById(R.id.item_settings_decimal)
                }
                SettingItem.SettingItemType.LICENSE -> {
                    label = itemView.findViewById(R.id.item_settings_label)
                }
                // These types have no views to look up. Any type not listed throws
                // IllegalArgumentException when the holder is created.
                SettingItem.SettingItemType.TALREREL, SettingItem.SettingItemType.EMPTY, SettingItem.SettingItemType.SEPARATOR -> Unit
                else -> throw IllegalArgumentException("Unsupported settings item type")
            }
        }

    }

    /**
     * Wraps a SettingItem so the adapter can show it, for example SettingsItem(switchItem) for a
     * SWITCH row.
     */
    fun createListItem(settingItem: SettingItem): SettingsItem {
        return SettingsItem(settingItem)
    }


    /**
     * Inner, so each item can reach its adapter through outer.
     */
    inner class SettingsItem : ListItem<SettingItem, eu.davidea.viewholders.FlexibleViewHolder> {
        /** The adapter this item belongs to. */
        val outer: SettingsAdapter get() = this@SettingsAdapter



        constructor(initiallyExpanded: Boolean, layoutResId: Int) : super(initiallyExpanded, layoutResId, false)

        constructor(settingItem: SettingItem) : super(settingItem)

        /**
         * Branches on the item's type and casts content() to the matching subclass, for example
         * SWITCH to SwitchItem. An item whose type does not match its class throws
         * ClassCastException here.
         */
        override fun bindViewHolderInternal(adapter: eu.davidea.flexibleadapter.FlexibleAdapter<*>, holder: eu.davidea.viewholders.FlexibleViewHolder, position: Int, payloads: List<*>) {
            val viewHolder = holder as SettingsViewHolder
            val settingItem = content()!! as SettingItem
            when (settingItem.type) {
                SettingItem.SettingItemType.BUTTON_WITH_LABEL -> {
                    val buttonWithLabel = content()!! as ButtonWithLabelItem
                    val button = viewHolder.button1!!
                    button.text = buttonWithLabel.buttonText
                    button.setOnClickListener(buttonWithLabel.buttonListener)
                    button.isEnabled = buttonWithLabel.enabled
                    viewHolder.label!!.text = buttonWithLabel.label
                    // A label that is empty or only whitespace is hidden rather than left as a
                    // blank line.
                    viewHolder.label!!.visibility = if (buttonWithLabel.label.isNotBlank()) View.VISIBLE else View.GONE
                    // Color the label if needed
                    if (buttonWithLabel.colorRes > 0) {
                        // Resource ids are positive, so a colorRes of 0 or less falls into the
                        // else branch. That branch resets the color, so a recycled label does not
                        // keep a color from an earlier item.
                        val colorStateList = AppCompatResources.getColorStateList(viewHolder.label!!.context,  buttonWithLabel.colorRes)
                        viewHolder.label!!.setTextColor(colorStateList)
                    } else {
                        viewHolder.label!!.setTextColor(ResourceHelper.getColorCompat(viewHolder.label!!.context, R.color.tertiaryTextColor))
                    }
                }
                SettingItem.SettingItemType.TITLE ->
                    viewHolder.label!!.text = (content()!! as TitleItem).label
                SettingItem.SettingItemType.SUBTITLE ->
                    viewHolder.label!!.text = (content()!! as SubtitleItem).label
                SettingItem.SettingItemType.TEXT_VALUE -> {
                    val textItem = content()!! as TextValueItem
                    viewHolder.label!!.text = textItem.label
                    viewHolder.valueText!!.text = textItem.value
                }
                SettingItem.SettingItemType.EMPTY, SettingItem.SettingItemType.SEPARATOR, SettingItem.SettingItemType.TALREREL -> Unit
                // Only the first button is filled from the item. The second and third are always
                // hidden and have their text and click listener cleared, so a recycled holder
                // shows nothing left from a previous bind.
                SettingItem.SettingItemType.BUTTONS -> {
                    val buttons = content()!! as ButtonsItem
                    viewHolder.button1!!.text = buttons.button1
                    viewHolder.button1!!.setOnClickListener(buttons.button1Listener)
                    viewHolder.button2!!.visibility = View.GONE
                    viewHolder.button2!!.text = null
                    viewHolder.button2!!.setOnClickListener(null)
                    viewHolder.button3!!.visibility = View.GONE
                    viewHolder.button3!!.text = null
                    viewHolder.button3!!.setOnClickListener(null)
                }
                SettingItem.SettingItemType.SLIDER -> {
                    val sliderItem = content()!! as SliderItem
                    viewHolder.label!!.text = sliderItem.label
                    // Cleared before max and progress change, so these programmatic updates do not
                    // reach a listener still attached from an earlier bind.
                    viewHolder.slider!!.setOnSeekBarChangeListener(null)
                    // The range is measured in steps and truncated. With minimum 1.0, maximum 5.0
                    // and step 0.5, max is (5.0 − 1.0) / 0.5 = 8. A value of 2.3 gives (2.3 − 1.0)
                    // / 0.5 = 2.6, which is truncated to progress 2.
                    viewHolder.slider!!.max =
                            ((sliderItem.maximum - sliderItem.minimum) / sliderItem.step).toInt()
                    viewHolder.slider!!.progress =
                            ((sliderItem.value - sliderItem.minimum) / sliderItem.step).toInt()
                    // Formats the value with exactly decimals digits, rounding half up. For
                    // example, 2.5 with 0 decimals shows "3", and with 2 decimals shows "2.50".
                    // toPlainString avoids exponent notation.
                    val text = BigDecimal(sliderItem.value)
                            .setScale(sliderItem.decimals, RoundingMode.HALF_UP)
                            .toPlainString()
                    viewHolder.valueText!!.text = text
                    // Posted, so the listener is wired only after this bind has finished setting
                    // progress.
                    viewHolder.slider!!.post(ListenerBinder(
                        1,
                        viewHolder,
                        sliderItem
                    )
                    )
                    // Each bind attaches new step listeners built from the current sliderItem.
                    // This replaces the ones from any item the holder showed before.
                    viewHolder.previousButton!!.setOnClickListener(
                            SliderStepClickListener(
                                    0,
                                    sliderItem
                            )
                    )
                    viewHolder.nextButton!!.setOnClickListener(SliderStepClickListener(
                        1,
                        sliderItem
                    ))
                }
                SettingItem.SettingItemType.EDIT_TEXT -> {
                    val editTextItem = content()!! as EditTextItem
                    viewHolder.label!!.text = editTextItem.label
                    // Mask the text and show the visibility toggle if needed
                    if (editTextItem.multiline) {
                        // When multiline is true, the field is masked and gets the password end
                        // icon.
                        viewHolder.inputLayout!!.endIconMode = TextInputLayout.END_ICON_PASSWORD_TOGGLE
                        viewHolder.editText!!.inputType =
                                InputType.TYPE_TEXT_VARIATION_PASSWORD
                        viewHolder.editText!!.transformationMethod =
                                PasswordTransformationMethod.getInstance()
                    } else {
                        // Every property set in the masked branch is reset here, so a recycled
                        // field shows plain text. The visible-password variation with
                        // no-suggestions keeps the keyboard from offering suggestions.
                        viewHolder.inputLayout!!.endIconMode = TextInputLayout.END_ICON_NONE
                        viewHolder.editText!!.inputType =
                                InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                        viewHolder.editText!!.transformationMethod = null
                    }
                    // Detached before setText, so loading the stored text does not go to a
                    // listener from an earlier bind.
                    viewHolder.editText!!.setEditTextListener(null)
                    viewHolder.editText!!.setText(editTextItem.text)

                    // Posted, so it runs after the text has been set. It is given this item and
                    // the adapter position of this bind.
                    viewHolder.editText!!.post(EditTextFocusRunnable(
                        this,
                         viewHolder,
                            editTextItem,
                            position
                    ))
                }
                SettingItem.SettingItemType.DECIMAL -> {
                    val decimalItem = content()!! as DecimalItem
                    viewHolder.label!!.text = decimalItem.label
                    // Detached before the format and value change, following the same clear, set,
                    // post order as the other input rows.
                    viewHolder.decimalEditText!!.setListener(null)
                    decimalItem.configuration.let {
                        // The format from the item's configuration is applied before setValue, so
                        // a recycled field's previous format is replaced before the new value goes
                        // in.
                        viewHolder.decimalEditText!!.configureFormat(
                                it.precision,
                                it.scale,
                                it.maxValue,
                                it.minValue
                        )
                    }
                    viewHolder.decimalEditText!!.setValue(decimalItem.currentValue)
                    viewHolder.decimalEditText!!.post( ListenerBinder(
                        0,
                        viewHolder,
                        decimalItem
                    )

                    )
                }
                SettingItem.SettingItemType.SWITCH -> {
                    val switchItem = content()!! as SwitchItem
                    viewHolder.label!!.text = switchItem.label
                    // Removed first, because setting isChecked would otherwise call the previous
                    // item's listener with a change the user did not make.
                    viewHolder.switchView!!.setOnCheckedChangeListener(null)
                    viewHolder.switchView!!.isChecked = switchItem.checked
                    viewHolder.switchView!!.post(
                            ListenerBinder(
                                    3,
                                    viewHolder,
                                    switchItem
                            ))
                }
                SettingItem.SettingItemType.SPINNER -> {
                    val spinnerItem = content()!! as SpinnerItem
                    viewHolder.label!!.text = spinnerItem.label
                    // Cleared before the adapter and selection change, so an item's listener is
                    // not handed a selection from another item.
                    viewHolder.spinner!!.onItemSelectedListener = null
                    viewHolder.spinner!!.adapter = spinnerItem.adapter
                    // Passing false sets the selection without animating.
                    viewHolder.spinner!!.setSelection(spinnerItem.selectedPosition, false)
                    // bind listener after
                    viewHolder.spinner!!.post(
                            ListenerBinder(
                                    2,
                                    viewHolder,
                                    spinnerItem
                            ))
                }
                // A LICENSE row binds only its label text.
                SettingItem.SettingItemType.LICENSE -> {
                    viewHolder.label!!.text = (content()!! as LicenseItem).label
                }
                else -> throw IllegalArgumentException("Unsupported settings item type")
            }
        }

        /**
         * The holder is built for this item's type, so it looks up exactly the views of the layout
         * chosen by getLayoutResInternal.
         */
        override fun createViewHolderInternal(adapter: eu.davidea.flexibleadapter.FlexibleAdapter<*>, itemView: View): SettingsViewHolder {
            val settingItem = content()!! as SettingItem
            return SettingsViewHolder(itemView, settingItem.type, adapter)
        }

        /**
         * Gives a holder with no views, which none of the type branches in bindViewHolderInternal
         * can bind.
         */
        override fun createEmptyViewHolderInternal(adapter: eu.davidea.flexibleadapter.FlexibleAdapter<*>, itemView: View): SettingsViewHolder {
            return SettingsViewHolder(itemView, adapter)
        }

        /**
         * Each type has its own layout, and the ids in it must match the lookups in the
         * SettingsViewHolder constructor. Any type not listed throws IllegalArgumentException.
         */
        override fun getLayoutResInternal(): Int {
            val settingItem = content()!! as SettingItem
            return when (settingItem.type) {
                SettingItem.SettingItemType.BUTTONS -> R.layout.item_settings_buttons
                SettingItem.SettingItemType.BUTTON_WITH_LABEL -> R.layout.item_settings_button_label
                SettingItem.SettingItemType.EDIT_TEXT -> R.layout.item_settings_edittext
                SettingItem.SettingItemType.EMPTY -> R.layout.item_settings_empty
                SettingItem.SettingItemType.TALREREL -> R.layout.item_settings_talrerel
                SettingItem.SettingItemType.SEPARATOR -> R.layout.item_settings_separator
                SettingItem.SettingItemType.SLIDER -> R.layout.item_settings_slider
                SettingItem.SettingItemType.DECIMAL -> R.layout.item_settings_decimal
                SettingItem.SettingItemType.SWITCH -> R.layout.item_settings_switch
                SettingItem.SettingItemType.SPINNER -> R.layout.item_settings_spinner
                SettingItem.SettingItemType.TITLE -> R.layout.item_settings_title
                SettingItem.SettingItemType.SUBTITLE -> R.layout.item_settings_subtitle
                SettingItem.SettingItemType.TEXT_VALUE -> R.layout.item_settings_text
                SettingItem.SettingItemType.LICENSE -> R.layout.item_settings_license
                else -> throw IllegalArgumentException("Unsupported settings item type")
            }
        }
    }
}
