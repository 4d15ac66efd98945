/*
 * Builds and validates a dialog form that collects sender details: a store picked from a spinner,
 * plus optional store, project, room surface, name, email, phone and address fields, each shown
 * only when its boolean resource is true. configureBuilder inflates each enabled section into one
 * vertical layout inside a scroll view and registers every input in the FormBuilder's maps. It
 * prefills inputs from AppPreferences and chains their keyboard focus. When the user confirms,
 * shouldDismissOnConfirm walks every bound field, validates it and writes the typed or selected
 * values back to AppPreferences. It then hands a SenderFormResult to the listener only if no field
 * failed.
 */
package app.quote.sender

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.Spinner
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.annotation.IdRes
import androidx.annotation.LayoutRes
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import app.catalog.actions.ResourceHelper
import app.configurator3.getFlavorString
import app.configurator3.withColon
import app.form.FormSubmitListener
import app.preferences.AppPreferences
import app.showcase.BaseContent
import com.google.android.material.textfield.TextInputLayout
import com.talrerel.osmose.android.jcbordelet.R
import com.talrerel.osmose.android.util.views.DecimalEditText
import com.talrerel.osmose.android.util.views.TalrerelEditText
import com.talrerel.osmose.core.model.enums.cart.SenderFormCategory
import com.talrerel.osmose.core.model.enums.cart.SenderFormField
import com.talrerel.osmose.core.model.objects.runtime.SenderFormResult
import java.io.Serializable
import java.math.BigDecimal

/** Form dialog letting users fill in the sender information (store, contact details, address). */
class SenderFormDialog : ConfirmationDialogFragment() {
    /** Called when the Form is submitted by the User. */
    private var listener: FormSubmitListener? = null
    /** List of different stores to fill the spinner. */
    private val storeAddresses = mutableListOf<String>()
    /**
     * Set only once configureBuilder has finished building the form, and cleared in onDestroyView;
     * while null, shouldDismissOnConfirm refuses to dismiss.
     */
    private var formBuilder: FormBuilder? = null

    /**
     * With the listener dropped, shouldDismissOnConfirm returns false, so the dialog can no longer
     * be confirmed.
     */
    override fun clearListeners() {
        super.clearListeners()
        listener = null
    }

    /**
     * Each section is added only when its display flag is set, so the form holds any subset of
     * fields. The order of sections here is also the order of focus and of title colors.
     */
    @SuppressLint("InflateParams")
    override fun configureBuilder(builder: AlertDialog.Builder) {
        // Do not allow back dismiss
        setCancelable(false)
        // Setup root views to serve as the Form container
        val layoutInflater = LayoutInflater.from(activity)
        // The scroll view wraps a vertical layout because the number of sections varies and may be
        // taller than the dialog.
        val scrollView = ScrollView(context)
        val rootLayout = LinearLayout(context)
        rootLayout.orientation = LinearLayout.VERTICAL
        scrollView.addView(
            rootLayout,
            ViewGroup.MarginLayoutParams(
                ViewGroup.MarginLayoutParams.MATCH_PARENT,
                ViewGroup.MarginLayoutParams.WRAP_CONTENT
            )
        )
        val formBuilder =
            FormBuilder(scrollView, rootLayout)
        // The counter is shared in the companion object, so it is reset here; the first section
        // title then always takes the first color in the list.
        FormBuilder.colorIndex = 0

        // Setup convenient list of EditText based fields to cycle IME actions
        val orderedEditTexts = mutableListOf<EditText>()

        // Store chooser
        storeAddresses.addAll(resources.getStringArray(R.array.store_mail_address))
        // The store chooser exists only when there are store addresses. The store_names array is
        // assumed to list the stores in the same order as store_mail_address, because a spinner
        // position maps straight to an address index.
        if (storeAddresses.isNotEmpty()) {
            val chooserSpinner = formBuilder.inflateSection(
                layoutInflater,
                R.layout.dialog_quote_form_store_chooser,
                R.id.fragment_store_form_title_store_chooser,
                R.string.choose_store
            ).findViewById<Spinner>(R.id.fragment_store_form_store_chooser)
            formBuilder.bindField(SenderFormField.STORE, chooserSpinner)
            // Position 0 holds a warning prompt rather than a store, so real stores start at
            // position 1. With three stores, options has four entries, and position 2 maps to
            // storeAddresses[1].
            val options =
                MutableList(1) { getFlavorString(formBuilder, R.string.sentence_warning_empty_store) }
            options.addAll(formBuilder.resources.getStringArray(R.array.store_names))
            // Fill adapter
            val adapter = ArrayAdapter<String>(formBuilder.context, android.R.layout.simple_spinner_item)
            adapter.addAll(options)
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            chooserSpinner.adapter = adapter
            val lastStoreIndex =
                AppPreferences.getInt(formBuilder.context, "LAST_SELECTED_STORE")
            // A saved index that no longer fits falls back to the prompt. For example, with three
            // stores, options.size is 4, so a stored 4 becomes 0.
            chooserSpinner.setSelection(if (lastStoreIndex >= options.size) 0 else lastStoreIndex)
        }

        // Store name and manager name
        if (resources.getBoolean(R.bool.quote_form_store_name_display) ||
            resources.getBoolean(R.bool.quote_form_store_manager_name_display)
        ) {
            // The section is inflated when either flag is set; whichever of its two inputs is
            // disabled is then removed from the inflated layout.
            val storeFormBinding = formBuilder.inflateSection(
                layoutInflater,
                R.layout.dialog_quote_form_store,
                R.id.fragment_store_form_title_store,
                R.string.store
            )
            if (resources.getBoolean(R.bool.quote_form_store_name_display)) {
                val storeNameEditText =
                    storeFormBinding.findViewById<EditText>(R.id.fragment_store_form_store_name)
                formBuilder.bindField(SenderFormField.STORE_NAME, storeNameEditText)
                storeNameEditText.setText(
                    AppPreferences.getString(formBuilder.context, "LAST_STORE_NAME")
                )
                orderedEditTexts.add(storeNameEditText)
            } else {
                // A disabled input is detached rather than hidden, and it is never bound, so
                // validation skips it.
                val storeNameEditText =
                    storeFormBinding.findViewById<EditText>(R.id.fragment_store_form_store_name)
                (storeNameEditText.getParent() as ViewGroup?)?.removeView(storeNameEditText)
            }
            if (resources.getBoolean(R.bool.quote_form_store_manager_name_display)) {
                val storeManagerNameEditText =
                    storeFormBinding.findViewById<EditText>(R.id.fragment_store_form_store_manager_name)
                formBuilder.bindField(SenderFormField.STORE_MANAGER_NAME, storeManagerNameEditText)
                storeManagerNameEditText.setText(
                    AppPreferences.getString(
                        formBuilder.context,
                        "LAST_STORE_MANAGER_NAME"
                    )
                )
                orderedEditTexts.add(storeManagerNameEditText)
            } else {
                val storeManagerNameEditText =
                    storeFormBinding.findViewById<EditText>(R.id.fragment_store_form_store_manager_name)
                (storeManagerNameEditText.getParent() as ViewGroup?)?.removeView(
                    storeManagerNameEditText
                )
            }
        }
        // Project
        if (resources.getBoolean(R.bool.quote_form_project_name_display)) {
            val projectNameEditText = formBuilder.inflateSection(
                layoutInflater,
                R.layout.dialog_quote_form_project_name,
                R.id.fragment_store_form_title_project_name,
                R.string.project
            ).findViewById<EditText>(R.id.fragment_store_form_project_name)
            formBuilder.bindField(SenderFormField.PROJECT_NAME, projectNameEditText)
            orderedEditTexts.add(projectNameEditText)
        }
        // Room
        if (resources.getBoolean(R.bool.quote_form_room_display)) {
            val surfaceEditText = formBuilder.inflateSection(
                layoutInflater,
                R.layout.dialog_quote_form_room,
                R.id.fragment_store_form_title_room_surface,
                R.string.room_surface
            ).findViewById<DecimalEditText>(R.id.fragment_store_form_room_surface)
            formBuilder.bindField(SenderFormField.ROOM_SURFACE, surfaceEditText)
            // The surface is saved as a float and converted back to BigDecimal here, so a value
            // never saved comes back as whatever the preference default is.
            val surface =
                AppPreferences.getFloat(formBuilder.context, "LAST_ROOM_SURFACE")
            surfaceEditText.setValue(surface.toBigDecimal())
            orderedEditTexts.add(surfaceEditText)
        }
        // Name
        if (resources.getBoolean(R.bool.quote_form_name_display)) {
            val nameBinding = formBuilder.inflateSection(
                layoutInflater,
                R.layout.dialog_quote_form_name,
                R.id.fragment_store_form_title_name,
                R.string.name
            )
            // The also call stores the key while the null check runs, so the later key!! cannot
            // fail.
            var key: String? = null
            val firstNameEditText =
                nameBinding.findViewById<EditText>(R.id.fragment_store_form_first_name)
            formBuilder.bindField(SenderFormField.FIRST_NAME, firstNameEditText)
            if (lastValueKey(SenderFormField.FIRST_NAME).also { key = it } != null) {
                firstNameEditText.setText(
                    AppPreferences.getString(
                        formBuilder.context, key!!
                    )
                )
            }
            orderedEditTexts.add(firstNameEditText)
            val lastNameEditText = nameBinding.findViewById<EditText>(R.id.fragment_store_form_last_name)
            formBuilder.bindField(SenderFormField.LAST_NAME, lastNameEditText)
            // The key is reset before each lookup so a key from the previous field is never
            // reused.
            key = null
            if (lastValueKey(SenderFormField.LAST_NAME).also { key = it } != null) {
                lastNameEditText.setText(
                    AppPreferences.getString(
                        formBuilder.context, key!!
                    )
                )
            }
            orderedEditTexts.add(lastNameEditText)
        }
        // Email
        if (resources.getBoolean(R.bool.quote_form_email_display)) {
            val emailEditText = formBuilder.inflateSection(
                layoutInflater,
                R.layout.dialog_quote_form_email,
                R.id.fragment_store_form_title_email,
                R.string.email
            ).findViewById<EditText>(R.id.fragment_store_form_email)
            // "LAST_EMAIL" is the same key that lastValueKey returns for EMAIL, so the value saved
            // on confirm is read back here.
            formBuilder.bindField(SenderFormField.EMAIL, emailEditText)
            emailEditText.setText(
                AppPreferences.getString(formBuilder.context, "LAST_EMAIL")
            )
            orderedEditTexts.add(emailEditText)
        }
        // Phone number
        if (resources.getBoolean(R.bool.quote_form_phone_number_display)) {
            val phoneEditText = formBuilder.inflateSection(
                layoutInflater,
                R.layout.dialog_quote_form_phone,
                R.id.fragment_store_form_title_phone,
                R.string.phone_number
            ).findViewById<EditText>(R.id.fragment_store_form_phone)
            formBuilder.bindField(SenderFormField.PHONE, phoneEditText)
            phoneEditText.setText(
                AppPreferences.getString(
                    formBuilder.context,
                    "LAST_PHONE_NUMBER"
                )
            )
            orderedEditTexts.add(phoneEditText)
        }
        // Address
        if (resources.getBoolean(R.bool.quote_form_address_display)) {
            val addressBinding = formBuilder.inflateSection(
                layoutInflater,
                R.layout.dialog_quote_form_address,
                R.id.fragment_store_form_title_address,
                R.string.address
            )
            var key: String? = null
            val streetEditText =
                addressBinding.findViewById<EditText>(R.id.fragment_store_form_address_street)
            formBuilder.bindField(SenderFormField.STREET, streetEditText)
            if (lastValueKey(SenderFormField.STREET).also { key = it } != null) {
                streetEditText.setText(
                    AppPreferences.getString(
                        formBuilder.context, key!!
                    )
                )
            }
            orderedEditTexts.add(streetEditText)

            // Zip code and city reuse the same key variable, following the same reset-then-lookup
            // pattern as the street.
            val zipcodeEditText =
                addressBinding.findViewById<EditText>(R.id.fragment_store_form_address_zipcode)
            formBuilder.bindField(SenderFormField.ZIPCODE, zipcodeEditText)
            key = null
            if (lastValueKey(SenderFormField.ZIPCODE).also { key = it } != null) {
                zipcodeEditText.setText(
                    AppPreferences.getString(
                        formBuilder.context, key!!
                    )
                )
            }
            orderedEditTexts.add(zipcodeEditText)

            val cityEditText =
                addressBinding.findViewById<EditText>(R.id.fragment_store_form_address_city)
            formBuilder.bindField(SenderFormField.CITY, cityEditText)
            key = null
            if (lastValueKey(SenderFormField.CITY).also { key = it } != null) {
                cityEditText.setText(
                    AppPreferences.getString(
                        formBuilder.context, key!!
                    )
                )
            }
            orderedEditTexts.add(cityEditText)
        }
        // Validation warning message if needed
        if (resources.getBoolean(R.bool.cart_store_form_display_validation_text)) {
            // Inflated straight into the container rather than through inflateSection, so this
            // title takes no section color and does not advance the color counter.
            val validationBinding = layoutInflater.inflate(
                R.layout.dialog_quote_form_validation_text,
                formBuilder.container
            )
            val validationTextTitle =
                validationBinding.findViewById<TextView>(R.id.fragment_store_form_title_validation)
            validationTextTitle.setText(R.string.cart_phone_and_store_validation)
        }

        // Setup IME and focus chain
        val size = orderedEditTexts.size
        // Each input except the last sends focus down to the next one in orderedEditTexts and gets
        // one IME option; the last input gets a different option. With three inputs, indexes 0 and
        // 1 are chained and index 2 ends the chain.
        for (i in 0 until size) {
            if (i >= size - 1) {
                orderedEditTexts[i].imeOptions = 6
            } else {
                orderedEditTexts[i].nextFocusDownId = orderedEditTexts[i + 1].id
                orderedEditTexts[i].imeOptions = 5
            }
        }

        // Stored last, so a form that is still half built is never visible to
        // shouldDismissOnConfirm.
        this.formBuilder = formBuilder
        builder.setView(scrollView)
    }

    /**
     * Returns true, and notifies the listener, only when every bound field passes. Preferences are
     * updated for each field whether or not the form as a whole passes, so a failed attempt still
     * replaces saved values.
     */
    override fun shouldDismissOnConfirm(): Boolean {
        val listener = this.listener ?: return false
        val formBuilder = this.formBuilder ?: return false

        // Prepare data container
        val data = SenderFormResult()
        var everyFieldIsValid = true
        // Prepare containers per kind of attributes
        for (field in SenderFormField.values()) {
            // Only fields bound during configureBuilder are checked; disabled sections have no
            // entry in either map.
            val isHandled = formBuilder.editTexts.containsKey(field) || formBuilder.spinners.containsKey(field)
            if (!isHandled) {
                continue
            }

            val content: String
            var error: String? = null
            // Fields flagged isPredefinedList are read from a spinner; every other field is read
            // from an edit text.
            if (field.isPredefinedList) {
                val spinner = formBuilder.spinners[field]!!
                val selectedInt = spinner.selectedItemPosition
                val selectedValue = selectedInt.toBigDecimal()
                val isSelectionValid = isSelectionValid(field, selectedValue)
                if (isSelectionValid) {
                    // Subtracting one skips the prompt at position 0. Position 3 yields
                    // storeAddresses[2].
                    content = storeAddresses[selectedInt - 1]
                } else {
                    everyFieldIsValid = false
                    content = ""
                    // On the prompt position, the visible spinner text is marked with an empty
                    // error and turned red, because a Spinner has no input layout to carry a
                    // message.
                    val selectedView = spinner.selectedView as TextView
                    selectedView.error = ""
                    selectedView.setTextColor(Color.RED)
                }
                // Remember last selected for next time
                lastValueKey(field)?.let {
                    // The raw position is saved even when it is the invalid prompt, so the next
                    // opening preselects 0.
                    AppPreferences.setInt(
                        requireContext(),
                        it,
                        selectedInt
                    )
                }
                // Save in result
                data.save(field, content)
            } else {
                val editText = formBuilder.editTexts[field]!!
                val layout = formBuilder.getInputLayout(field)
                // Decimal inputs are checked as numbers; all others are checked as text.
                if (editText is DecimalEditText) {
                    // Save typed value as float for next time
                    val decimalValue = editText.validateAndFormat(true)
                    // A null or zero value counts as empty, so an optional surface left at 0 is
                    // accepted.
                    val isEmptyValue = decimalValue == null || decimalValue.signum() == 0
                    // An error is raised only when the value is not positive and the field is not
                    // an optional one left empty. A negative value always fails, and 0 fails only
                    // when the surface is mandatory.
                    if (!isSelectionValid(field, decimalValue) &&
                        !(isEmptyValue && !isMandatory(requireContext(), field))
                    ) {
                        everyFieldIsValid = false
                        error = getErrorMessage(field)
                    } else {
                        val key = lastValueKey(field)
                        if (key != null) {
                            // A missing value is saved as 0f so the preference always holds a
                            // number.
                            AppPreferences.setFloat(
                                requireContext(), key,
                                (decimalValue ?: BigDecimal.ZERO).toFloat()
                            )
                        }
                        // Save in result
                        data.save(field, decimalValue)
                    }
                } else {
                    // A null text is treated as an empty string so the blank checks below can run.
                    val typedText: CharSequence = editText.text ?: ""
                    // An empty field is valid when it is not mandatory,
                    // otherwise the input is checked depending on each type
                    val isStringTypedInputValid = when {
                        // A blank, optional field passes before any format check, and its raw
                        // text, even just spaces, is saved as content.
                        typedText.isBlank() && !isMandatory(requireContext(), field) -> true

                        else -> when (field) {
                            SenderFormField.FIRST_NAME, SenderFormField.LAST_NAME, SenderFormField.PROJECT_NAME, SenderFormField.STREET, SenderFormField.CITY, SenderFormField.STORE_NAME, SenderFormField.STORE_MANAGER_NAME -> typedText.isNotBlank()

                            // Only the length is checked, so "7500" and "750012" both fail while
                            // any five characters pass.
                            SenderFormField.ZIPCODE -> typedText.length == 5

                            SenderFormField.EMAIL -> typedText.isNotBlank() && Patterns.EMAIL_ADDRESS.matcher(typedText).matches()

                            // The phone must be exactly ten characters and also match the
                            // platform's phone pattern.
                            SenderFormField.PHONE -> typedText.isNotBlank() && typedText.length == 10 && Patterns.PHONE.matcher(typedText)
                                .matches()

                            else -> throw IllegalArgumentException("Unsupported field : " + field.name)
                        }
                    }
                    if (isStringTypedInputValid) {
                        // Valid text is saved as typed, without trimming.
                        content = editText.text.toString()
                    } else {
                        content = ""
                        error = getErrorMessage(field)
                        everyFieldIsValid = false
                    }
                    // Remember what was typed for next time
                    val key = lastValueKey(field)
                    // An invalid entry is saved as an empty string, so it replaces any earlier
                    // value in preferences.
                    if (key != null) {
                        AppPreferences.setString(requireContext(), key, content)
                    }
                    // Save in result
                    data.save(
                        field,
                        content
                    )
                }
                // Assigning null clears an error left by an earlier failed attempt.
                layout.error = error
            }
        }
        // Confirm and close dialog only if every field is valid
        return if (everyFieldIsValid) {
            // The listener is called before the dialog reports that it may be dismissed, so it
            // receives the data while the dialog is still shown.
            listener.onSubmitted(dialogKey!!, data)
            true
        } else {
            false
        }
    }

    /**
     * Checks that a value is strictly positive. For STORE it is a spinner position, where 0 is the
     * prompt; for ROOM_SURFACE it is the typed decimal, so 0.01 passes and 0 fails. Any other
     * field throws.
     */
    fun isSelectionValid(field: SenderFormField, selectedValue: BigDecimal?): Boolean {
        // Amount must be positive & none-null (stores index ranges from 1 to length)
        return when (field) {
            // toInt drops any fraction, so a value of 0.9 would count as position 0 and fail.
            SenderFormField.STORE -> selectedValue != null && selectedValue.toInt() > 0
            SenderFormField.ROOM_SURFACE -> selectedValue != null && selectedValue.toDouble() > 0.0
            else -> throw IllegalArgumentException("Unsupported field : " + field.name)
        }
    }

    /**
     * @param field Type of information.
     * @return Corresponding error message to show to the user.
     */
    fun getErrorMessage(field: SenderFormField): String {
        // Store name and store manager name share one message, and the three address fields share
        // another. Fields with no entry throw.
        return when (field) {
            SenderFormField.FIRST_NAME -> getFlavorString(this, R.string.sentence_warning_empty_fname)
            SenderFormField.LAST_NAME -> getFlavorString(this, R.string.sentence_warning_empty_lname)
            SenderFormField.PROJECT_NAME -> getFlavorString(
                this,
                R.string.sentence_warning_empty_project_name
            )
            SenderFormField.STORE_NAME, SenderFormField.STORE_MANAGER_NAME -> getFlavorString(
                this,
                R.string.sentence_warning_empty_name
            )
            SenderFormField.ROOM_SURFACE -> getFlavorString(
                this,
                R.string.sentence_warning_empty_room_surface
            )
            SenderFormField.EMAIL -> getFlavorString(this, R.string.error_bad_email)
            SenderFormField.PHONE -> getFlavorString(this, R.string.sentence_warning_empty_phone)
            SenderFormField.STREET, SenderFormField.CITY, SenderFormField.ZIPCODE -> getFlavorString(
                this,
                R.string.sentence_warning_empty_address
            )
            else -> throw IllegalArgumentException("Unsupported field : " + field.name)
        }
    }

    /**
     * Holds the form container and the maps from each field to its input; shouldDismissOnConfirm
     * reads these maps to decide what to validate. Titles are colored through a counter shared by
     * every instance.
     */
    private class FormBuilder(root: View, val container: LinearLayout) :
        BaseContent(root) {
        /** Map holding each TextInputEditText having their value tracked. */
        val editTexts = mutableMapOf<SenderFormField, TalrerelEditText>()
        /** Map holding each Spinner having their value tracked. */
        val spinners = mutableMapOf<SenderFormField, Spinner>()
        /**
         * Dropping the map entries releases the views once the dialog's view is destroyed.
         */
        override fun onRelease() {
            editTexts.clear()
            spinners.clear()
        }

        /** Inflates the content of a logic section assuming it has a title. */
        fun inflateSection(
            layoutInflater: LayoutInflater,
            @LayoutRes layoutRes: Int,
            @IdRes titleId: Int,
            @StringRes titleRes: Int
        ): View {
            // When inflate is given a parent, it attaches the layout and returns that parent, so
            // view is the whole container. The lookups below therefore search every section
            // inflated so far, and ids must be unique across sections.
            val view = layoutInflater.inflate(layoutRes, container)
            val containerContext = container.context
            // Format title of this section, each section taking the next color
            val title = view.findViewById<TextView>(titleId)
            // Colors cycle through five entries. The sixth section wraps back to index 0, because
            // the counter modulo 5 is 0.
            title.setTextColor(
                ResourceHelper.getColorCompat(
                    containerContext,
                    colors[colorIndex++ % colors.size]
                )
            )
            title.setText(getFlavorString(this, titleRes).withColon())
            return view
        }

        /** Assign the given content into one of the export fields. */
        fun bindField(field: SenderFormField, content: Any) {
            // Edit texts get a hint from their field, with "*" appended when the field is
            // mandatory; spinners are only recorded.
            if (content is EditText) {
                // Every EditText bound here must be an TalrerelEditText; any other EditText
                // fails this cast.
                editTexts[field] = content as TalrerelEditText
                val context: Context = context
                var messageRes: Int? = null
                when (field) {
                    SenderFormField.FIRST_NAME -> messageRes = R.string.firstname
                    SenderFormField.LAST_NAME -> messageRes = R.string.name
                    SenderFormField.EMAIL -> messageRes = R.string.email
                    SenderFormField.PHONE -> messageRes = R.string.phone_number
                    SenderFormField.PROJECT_NAME -> messageRes = R.string.project
                    SenderFormField.STREET -> messageRes = R.string.street
                    SenderFormField.CITY -> messageRes = R.string.city
                    SenderFormField.ZIPCODE -> messageRes =
                        R.string.postal_code
                    SenderFormField.ROOM_SURFACE -> messageRes = R.string.room_surface
                    SenderFormField.STORE_NAME -> messageRes = R.string.store_name
                    SenderFormField.STORE_MANAGER_NAME -> messageRes = R.string.store_manager_name
                    else -> {}
                }
                // Fields with no hint mapping, such as STORE if it were an edit text, are stored
                // without a hint.
                if (messageRes != null) {
                    var hint = getFlavorString(
                        context,
                        messageRes
                    )
                    if (isMandatory(context, field)) {
                        hint += "*"
                    }
                    // The hint is set on the surrounding TextInputLayout rather than on the edit
                    // text itself.
                    getInputLayout(field).hint = hint
                }
            } else if (content is Spinner) {
                spinners[field] = content
            } else {
                throw IllegalArgumentException("Unrecognized class : " + content.javaClass.simpleName)
            }
        }

        fun getInputLayout(field: SenderFormField): TextInputLayout {
            // Assumes each bound edit text sits exactly two levels below its TextInputLayout; this
            // throws if the field is unbound or nested differently.
            return (editTexts[field]!!.getParent().getParent() as TextInputLayout)
        }

        /**
         * The color list and counter are static, so every form draws from the same sequence;
         * configureBuilder resets the counter for each new form.
         */
        companion object {
            /** Color Resources of titles for each different dialog section. */
            @ColorRes
            private val colors = intArrayOf(
                R.color.orange_600,
                R.color.purple_600,
                R.color.cyan_700,
                R.color.brown_600,
                R.color.light_green_800
            )

            /** Index to allow different colors in used, artificial counter of views. */
            var colorIndex = 0
        }
    }

    /** Allow getting information from your sender once the buttons is pressed. */
    fun setListener(listener: FormSubmitListener) {
        // Must be set before the user confirms; otherwise shouldDismissOnConfirm keeps the dialog
        // open.
        this.listener = listener
    }

    /**
     * Releasing and dropping the builder lets a recreated view build a fresh form.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        if (formBuilder != null) {
            formBuilder!!.onRelease()
            formBuilder = null
        }
    }

    companion object {
        /**
         * Packs the dialog key, title and positive button text into the arguments bundle, with the
         * destructive flag always false. The key is what shouldDismissOnConfirm passes back to the
         * listener.
         */
        fun newInstance(
            dialogKey: Serializable, title: String, positiveText: String
        ): SenderFormDialog {
            val senderFormDialog = SenderFormDialog()
            val bundle = Bundle()
            bundle.putSerializable("DialogKey", dialogKey)
            bundle.putBoolean("DestructiveModeKey", false)
            bundle.putString("TitleKey", title)
            bundle.putString("PositiveTextKey", positiveText)
            senderFormDialog.arguments = bundle
            return senderFormDialog
        }

        /** Convenient method to know which key to use for persistence in SP. */
        private fun lastValueKey(field: SenderFormField): String? {
            // Fields that return null are neither prefilled nor saved; PROJECT_NAME is one of
            // them. The STORE key matches the one read when the spinner's selection is restored.
            return when (field) {
                SenderFormField.FIRST_NAME -> "LAST_FIRST_NAME"
                SenderFormField.LAST_NAME -> "LAST_LAST_NAME"
                SenderFormField.EMAIL -> "LAST_EMAIL"
                SenderFormField.PHONE -> "LAST_PHONE_NUMBER"
                SenderFormField.STREET -> "LAST_ADDRESS_STREET"
                SenderFormField.CITY -> "LAST_ADDRESS_CITY"
                SenderFormField.ZIPCODE -> "LAST_ADDRESS_ZIPCODE"
                SenderFormField.ROOM_SURFACE -> "LAST_ROOM_SURFACE"
                SenderFormField.STORE_NAME -> "LAST_STORE_NAME"
                SenderFormField.STORE_MANAGER_NAME -> "LAST_STORE_MANAGER_NAME"
                SenderFormField.STORE -> "LAST_SELECTED_STORE"
                else -> null
            }
        }

        /** Whether the given field must be filled, according to the app resources. */
        fun isMandatory(context: Context, field: SenderFormField): Boolean {
            val resources = context.resources
            // A field with no category fails the !! check and throws.
            return when (field.category!!) {
                SenderFormCategory.NAMES -> resources.getBoolean(R.bool.quote_form_name_mandatory)
                SenderFormCategory.ADDRESS -> resources.getBoolean(R.bool.quote_form_address_mandatory)
                SenderFormCategory.PROJECT_NAME -> resources.getBoolean(R.bool.quote_form_project_name_mandatory)
                SenderFormCategory.ROOM_SURFACE -> resources.getBoolean(R.bool.quote_form_room_mandatory)
                SenderFormCategory.EMAIL -> resources.getBoolean(R.bool.quote_form_email_mandatory)
                SenderFormCategory.PHONE_NUMBER -> resources.getBoolean(R.bool.quote_form_phone_number_mandatory)
                // Within STORE_NAMES, only the two name fields have their own flags; any other
                // field in that category always counts as mandatory.
                SenderFormCategory.STORE_NAMES -> when (field) {
                    SenderFormField.STORE_NAME -> resources.getBoolean(R.bool.quote_form_store_name_mandatory)
                    SenderFormField.STORE_MANAGER_NAME -> resources.getBoolean(R.bool.quote_form_store_manager_name_mandatory)
                    else -> true
                }
            }
        }
    }
}
