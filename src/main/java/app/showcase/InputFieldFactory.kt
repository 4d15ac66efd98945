/*
 * Builds or reuses a text input row: an item_input layout holding a TextInputLayout, an EditText
 * of the requested kind, and optional edit and validate icons. configureInput first tries to take
 * a recycled row from a caller-supplied set whose tag matches the input kind and icon flag.
 * Otherwise it inflates a new row and adds a fresh EditText. It then applies keyboard, input-type
 * and hint settings and calls attachListeners, which wires keyboard dismissal, focus-driven icon
 * fades and any extra focus listeners. animateIcons sets the icons' initial state without
 * animation.
 */
package app.showcase

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import app.catalog.actions.AnimationBuilder
import app.catalog.actions.AnimationMode
import app.catalog.actions.AnimationType
import app.catalog.actions.ViewUtils
import com.google.android.material.textfield.TextInputLayout
import com.talrerel.osmose.android.jcbordelet.R
import com.talrerel.osmose.android.util.views.DecimalEditText
import com.talrerel.osmose.android.util.views.TalrerelAutoCompleteEditText
import com.talrerel.osmose.android.util.views.TalrerelEditText
import android.text.InputType as AndroidInputType

/**
 * InputView are ideally deployed as **item_input** item view\(s\).
 */
object InputFieldFactory {

    /**
     * Filled in by configureInput; reading a field before it is set throws
     * UninitializedPropertyAccessException.
     */
    class InputView {
        lateinit var parent: View
        lateinit var inputLayout: TextInputLayout
        lateinit var input: EditText
    }

    enum class InputType {
        AUTOCOMPLETE_TEXT,
        NUMBER,
        TEXT
    }

    /**
     * @param externalListeners
     *   Listeners applied to the root [EditText]'s `onFocusChange()`.
     */
    fun createInput(
        viewGroup: ViewGroup,
        hint: String,
        unusedInflatables: MutableSet<View>?,
        vararg externalListeners: View.OnFocusChangeListener
    ) = InputFieldFactory.configureInput(
        group = viewGroup,
        hint = hint,
        withIcons = true,
        inputType = InputType.AUTOCOMPLETE_TEXT,
        unusedInflatables = unusedInflatables,
        listeners = *externalListeners
    )

    /**
     * @param unusedInflatables
     *   If not null, will try to find the first matching [View]
     *   ("matching" means having the same `text_inputs_tag_key` tag [String]),
     *   which is then removed from the set.
     *
     * @param listeners
     *   Listeners applied to the root [EditText]'s `onFocusChange()`.
     */
    fun configureInput(
        group: ViewGroup,
        hint: String,
        withIcons: Boolean,
        inputType: InputType,
        unusedInflatables: MutableSet<View>?,
        vararg listeners: View.OnFocusChangeListener
    ): InputView {

        val inputView = InputView()
        var consumed = false
        // The tag is the enum name followed by the Boolean. For example, NUMBER with icons gives
        // "NUMBERtrue", so a row is only reused for the same kind and icon setting.
        val tag = inputType.name + withIcons
        unusedInflatables?.let { unused ->
            val iter = unused.iterator()
            // An explicit iterator lets the matched view be removed from the set while looping;
            // only the first match is taken and all other views stay in the set.
            while (iter.hasNext()) {
                val candidate = iter.next()
                if (tag == candidate.getTag(R.id.text_inputs_tag_key)) {
                    inputView.parent = candidate
                    iter.remove()
                    consumed = true
                    break
                }
            }
        }
        // When there is no set or no match, a new row is inflated without being attached, so the
        // caller must add inputView.parent to the group.
        if (!consumed) {
            inputView.parent =
                LayoutInflater.from(group.context).inflate(R.layout.item_input, group, false)
        }

        inputView.inputLayout = inputView.parent.findViewById(R.id.item_input_inputlayout)

        // A reused row already holds an EditText with this id from its first configuration, so no
        // new field is created.
        if (consumed) {
            inputView.input = inputView.parent
                .findViewById<EditText>(R.id.text_inputs_input)
        } else {
            val context = inputView.inputLayout.context
            inputView.input =
                when (inputType) {
                    InputType.NUMBER -> DecimalEditText(context)
                    InputType.TEXT -> TalrerelEditText(context)
                    InputType.AUTOCOMPLETE_TEXT -> TalrerelAutoCompleteEditText(context)
                    else -> throw IllegalArgumentException("Unsupported input type : $inputType")
                }
            // This id is what lets a later reuse of the row find the field through findViewById.
            inputView.input.id = R.id.text_inputs_input
            // Added to the TextInputLayout rather than to parent, so the layout uses it as its
            // edit text for hint display.
            inputView.inputLayout.addView(inputView.input)
        }

        // Written on every call, including for reused rows, so the row can be matched again if it
        // is later put in such a set.
        inputView.parent.setTag(R.id.text_inputs_tag_key, tag)
        // These settings are applied on every call, new or reused, so they overwrite whatever the
        // row had. IME_ACTION_DONE makes the action key reach the editor-action listener set in
        // attachListeners.
        inputView.input.imeOptions = EditorInfo.IME_ACTION_DONE
        inputView.input.setSelectAllOnFocus(true)
        if (inputType == InputType.NUMBER) {
            // Number rows accept digits and a decimal separator; every other kind, autocomplete
            // included, gets the text flags below.
            inputView.input.inputType = AndroidInputType.TYPE_CLASS_NUMBER or AndroidInputType.TYPE_NUMBER_FLAG_DECIMAL
        } else {
            inputView.input.inputType = AndroidInputType.TYPE_CLASS_TEXT or
                    AndroidInputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS or
                    AndroidInputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD or
                    AndroidInputType.TYPE_TEXT_FLAG_CAP_SENTENCES
        }
        inputView.input.maxLines = 1

        // Set the hint with hints enabled, then restore the previous hint state.
        val hintEnabled = inputView.inputLayout.isHintEnabled
        // The hint is written only while hints are enabled, then the earlier setting is put back.
        inputView.inputLayout.isHintEnabled = true
        inputView.inputLayout.hint = hint
        inputView.inputLayout.isHintEnabled = hintEnabled

        // Without icons both references stay null, which makes attachListeners skip all icon
        // handling.
        val editIcon: View?
        val validateIcon: View?
        if (withIcons) {
            editIcon = inputView.parent.findViewById(R.id.item_input_icon_edit)
            validateIcon = inputView.parent.findViewById(R.id.item_input_icon_validate)
        } else {
            editIcon = null
            validateIcon = null
            // The cast throws ClassCastException unless the row's root is a ViewGroup, and
            // removeView only acts on a direct child.
            val toRemove = inputView.parent.findViewById<View>(R.id.item_input_icons)
            val parentGroup = inputView.parent as ViewGroup
            parentGroup.removeView(toRemove)
        }

        // Each listener is installed with a setter, so every call replaces the listeners a reused
        // row had from before.
        attachListeners(inputView.input, editIcon, validateIcon, *listeners)

        return inputView
    }

    fun attachListeners(
        input: EditText,
        editIcon: View?,
        validateIcon: View?,
        vararg externalListeners: View.OnFocusChangeListener
    ) {
        // IME_NULL also covers the Enter key of hardware keyboards. Returning true marks the
        // action handled, and false leaves other actions to default handling.
        input.setOnEditorActionListener { textView, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_NULL) {
                ViewUtils.hideKeyboard(textView)
                input.clearFocus()
                return@setOnEditorActionListener true
            } else {
                return@setOnEditorActionListener false
            }
        }

        // This replaces the EditText's focus listener, so extra focus listeners can only be passed
        // in here. They run after the icon fades, in the order given.
        input.setOnFocusChangeListener { v, hasFocus ->
            if (editIcon != null && validateIcon != null) {
                // On focus the edit icon fades out and the validate icon fades in; on losing focus
                // the reverse happens.
                AnimationBuilder(
                    editIcon,
                    if (hasFocus) AnimationType.ALPHA_OUT else AnimationType.ALPHA_IN
                )
                    .setAnimType(AnimationMode.ANIMATE)
                    .start()
                AnimationBuilder(
                    validateIcon,
                    if (hasFocus) AnimationType.ALPHA_IN else AnimationType.ALPHA_OUT
                )
                    .setAnimType(AnimationMode.ANIMATE)
                    .start()
            }

            for (focusChangeListener in externalListeners) {
                focusChangeListener.onFocusChange(v, hasFocus)
            }
        }

        // Sets the starting icon state instantly from the current focus, so an unfocused new field
        // shows the edit icon without a visible fade.
        if (editIcon != null && validateIcon != null) {
            animateIcons(editIcon, validateIcon, input.hasFocus(), AnimationMode.INSTANT)

            // Tapping the edit icon focuses the field and asks for the soft keyboard.
            // SHOW_IMPLICIT is only a request that the system may decline.
            editIcon.setOnClickListener {
                input.requestFocus()
                val inputMethodManager =
                    input.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                inputMethodManager.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT)
            }

            // Tapping validate hides the keyboard and clears focus. That fires the focus listener
            // above, which swaps the icons back.
            validateIcon.setOnClickListener { v ->
                ViewUtils.hideKeyboard(v)
                input.clearFocus()
            }
        }
    }

    /**
     * Fades in the given mode: while focused the edit icon is hidden and the validate icon shown,
     * and the reverse otherwise.
     */
    fun animateIcons(
        editIcon: View,
        validateIcon: View,
        hasFocus: Boolean,
        animationMode: AnimationMode
    ) {
        AnimationBuilder(editIcon, if (hasFocus) AnimationType.ALPHA_OUT else AnimationType.ALPHA_IN)
            .setAnimType(animationMode)
            .start()
        AnimationBuilder(validateIcon, if (hasFocus) AnimationType.ALPHA_IN else AnimationType.ALPHA_OUT)
            .setAnimType(animationMode)
            .start()
    }
}
