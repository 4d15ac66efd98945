package app.form

/**
 * Behaviors of a form field.
 */
interface FormField {
    /**
     * Prefills the field with a given value.
     */
    fun setValue(value: Any)

    /**
     * Verifies the text entered in this text widget.
     *
     * @param text The text to validate.
     * @return `true` if text is valid.
     */
    fun validate(text: CharSequence?): Boolean
}
