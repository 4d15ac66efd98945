package app.catalog.actions

import android.content.Context
import android.text.InputFilter
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import app.common.Pair2
import app.configurator.ProjectDraft
import app.configurator2.SubscriptionBag
import app.configurator3.getFlavorString
import app.main.MainView
import app.preferences.AppPreferences
import app.showcase.InputFieldFactory
import com.talrerel.osmose.android.jcbordelet.R
import com.talrerel.osmose.core.model.objects.runtime.LocalTag
import com.talrerel.osmose.core.model.objects.runtime.LocalTag.ProjectTagCategory
import com.talrerel.osmose.core.model.objects.runtime.LocalTag.ProjectTagCategory.CUSTOMER_NAME
import com.talrerel.osmose.core.model.objects.runtime.LocalTag.ProjectTagCategory.USER_LOGIN
import com.talrerel.osmose.core.model.objects.runtime.Project

/**
 * This object can compute project tags
 */
object ProjectInputsForm {
    enum class InputType {
        /** Customer for which this project is made. Implemented as a LocalTag  */
        CUSTOMER,
        /** Sells the project. Implemented as a LocalTag  */
        LOGIN,
        /** Project's name. This is a real property of the project  */
        NAME,
        /** Tags linked to the project. Implemented as a LocalTag  */
        TAGS
    }

    /**
     * Draw view elements to give a value to some properties of the project
     *
     * @param project          The project to set properties of
     * @param inputs           Map of all custom inputs (if not customized, name of the project
     * will still be edited)
     * @param container        Container view for field inputs drawn
     * @param prefillLogin     Whether the seller input is prefilled with the connected user
     * @param externalListeners Focus listeners given to every drawn input
     */
    fun addInputFields(
      project: Project, inputs: MutableMap<InputType, EditText>,
      container: ViewGroup, prefillLogin: Boolean, vararg externalListeners: View.OnFocusChangeListener
    ) {
        // Despite its name, this holds Resources, not a Context.
        val context = container.resources

        // The name input is always added, so that updateCreationInfo can read it
        val enableCustomer =
          context.getBoolean(R.bool.enable_project_customer_field)
        // NAME is always added first. When the customer field is enabled, its IME action is set to
        // NEXT so the keyboard moves on to the customer field.
        addInputField(InputType.NAME, project, inputs, container, prefillLogin, *externalListeners)
        if (enableCustomer) {
            inputs[InputType.NAME]!!.setImeOptions(EditorInfo.IME_ACTION_NEXT)
        }
        if (enableCustomer) {
            // CUSTOMER and LOGIN are added together; when the flag is off, neither key is in
            // inputs.
            addInputField(InputType.CUSTOMER, project, inputs, container, prefillLogin, *externalListeners)
            inputs[InputType.CUSTOMER]!!.setImeOptions(EditorInfo.IME_ACTION_NEXT)

            // Draw the seller input
            addInputField(InputType.LOGIN, project, inputs, container, prefillLogin, *externalListeners)
        }
    }

    /**
     * Set properties of an unsaved project before synchronization to server
     *
     * @param creationInfo
     * The project's metadata to update
     * @param project
     * The project to take properties from
     * @param inputs
     * The mapping between project tags and input fields
     *
     */
    fun updateCreationInfo(creationInfo: ProjectDraft, project: Project, inputs: Map<InputType, EditText>) {
        // Fill the creation info from the project
        creationInfo.applyProject(project)
        // Only NAME is read here. Renaming the project marks it as new, and the tag inputs are
        // handled by resolveTag below.
        for ((key, value) in inputs) {
            when (key) {
                InputType.NAME -> {
                    val name = value.text.toString()
                    if (creationInfo.name != name) {
                        creationInfo.name = name
                        creationInfo.isNew = true
                    }
                }
                else -> {}
            }
        }
        // If no input has create/update project tag, priori value if conserved
        val customerPair = resolveTag(inputs, InputType.CUSTOMER, CUSTOMER_NAME, project)
        // Without a CUSTOMER input, resolveTag returns the existing tag unchanged, so isNew is not
        // raised.
        creationInfo.customerNameTag = customerPair.second
        // Uses or rather than assignment, so a flag already set by the name change is never
        // cleared.
        creationInfo.isNew = creationInfo.isNew or customerPair.first
        val buyerPair = resolveTag(inputs, InputType.LOGIN, USER_LOGIN, project)
        creationInfo.userLoginTag = buyerPair.second
        creationInfo.isNew = creationInfo.isNew or buyerPair.first
    }

    /**
     * replaceWith under a single key means a new subscription replaces the previous tag loader
     * instead of stacking with it.
     */
    fun subscribeToTagSuggestions(
      bag: SubscriptionBag, context: Context, inputProject: Project,
      inputs: Map<InputType, EditText?>, baseController: MainView
    ) {
        bag.replaceWith(SuggestionType.TAGS_SUGGESTIONS, LocalTagsLoader(context, inputProject, inputs, baseController))
    }

    enum class SuggestionType {
        TAGS_SUGGESTIONS
    }

    /**
     * Create a custom input and add it to the old list of inputs
     *
     * @param inputType
     * Type of the input
     * @param project
     * The project the initial value of the input is read from
     * @param inputs           Map where the created input is put for its type
     * @param externalListeners Focus listeners given to the drawn input
     */
    private fun addInputField(
      inputType: InputType, project: Project,
      inputs: MutableMap<InputType, EditText>,
      container: ViewGroup,
      prefillLogin: Boolean,
      vararg externalListeners: View.OnFocusChangeListener
    ) {
        val title: Int
        val baseValue: String
        when (inputType) {
            InputType.CUSTOMER -> {
                title = R.string.customer
                val existingCustomerTag = project.firstTagOfCategory(CUSTOMER_NAME)
                if (existingCustomerTag != null) {
                    baseValue = existingCustomerTag.name() ?: ""
                } else {
                    baseValue = ""
                }
            }
            InputType.LOGIN -> {
                title = R.string.seller
                val loginTag = project.firstTagOfCategory(USER_LOGIN)
                baseValue = loginTag?.name() ?: run {
                    // Set the connected user as seller by default
                    if (prefillLogin) AppPreferences.getInstance().getLogin() ?: "" else ""
                }
            }
            InputType.NAME -> {
                title = R.string.name
                // The !! throws if the project has no name.
                baseValue = project.name()!!
            }
            else -> throw IllegalArgumentException("Unsuported input type : $inputType")
        }

        // Draw input
        val customInput = InputFieldFactory.createInput(container, getFlavorString(container.context, title), null, *externalListeners)
        if (inputType == InputType.LOGIN) {
            // The email variation of the text class; it affects the keyboard only and does not
            // validate the text.
            customInput.input.inputType = android.text.InputType.TYPE_CLASS_TEXT or android.text.InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
        }
        customInput.input.setText(baseValue)
        // Limits every input to 50 characters. This replaces any filters the factory had already
        // set.
        customInput.input.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(50))

        // Add it to registered inputs
        inputs[inputType] = customInput.input

        // Draw the input at the end of the view
        container.addView(customInput.parent)
    }

    /**
     * Update the project's (unique) tag of a certain category with the input from user
     *
     * @param inputType The type of inputto use to update tag
     * @param project       The prokect to update
     */
    fun saveInput(inputs: Map<InputType, EditText?>, inputType: InputType, project: Project?) {
        val category: ProjectTagCategory
        when (inputType) {
            InputType.CUSTOMER -> category = CUSTOMER_NAME
            InputType.LOGIN -> category = USER_LOGIN
            else -> throw IllegalArgumentException("Unsuported project input : $inputType")
        }
        // Throws if project is null. The tag is only replaced when the text differs from the first
        // tag of that category.
        val customerTagUpdate = resolveTag(inputs, inputType, category, project!!)
        if (customerTagUpdate.first) {
            project.replaceUniqueTagOfCategory(customerTagUpdate.second, category)
        }
    }

    //
    //                      Private interface
    //

    fun resolveTag(
      inputs: Map<InputType, EditText?>,
      inputType: InputType, category: ProjectTagCategory, project: Project
    ): Pair2<Boolean, LocalTag?> {
        // Returns (changed, tag). changed is true when the resolved tag differs from the project's
        // current first tag of this category.
        val out = Pair2<Boolean, LocalTag?>(false, null)
        val currentInput = inputs[inputType]
        if (currentInput != null) {
            val score = currentInput.text.toString()
            val tag = project.firstTagOfCategory(category)
            val newTag: LocalTag?
            if (!score.isEmpty()) {
                newTag = if (tag != null && tag.name() == score) {
                    // Tag stay the same : empty update
                    tag
                } else {
                    // Create new tag
                    LocalTag(score, category.dbValue)
                }
            } else {
                // Clearing the field resolves to null, so an existing tag counts as changed and is
                // removed.
                newTag = null
            }
            // The comparison is by reference unless LocalTag defines equals; the unchanged case
            // reuses the same instance, so it compares equal.
            out.first = tag != newTag
            out.second = newTag
        } else {
            // No input given, take what we already have
            out.first = false
            out.second = project.firstTagOfCategory(category)
        }
        return out
    }
}
