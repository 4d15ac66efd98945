package app.controller

/**
 * Text input that can be set and cleared.
 */
interface TextInputScreen {
    /** Set input text. */
    fun setText(title: String)

    /** Clear input. */
    fun clear()
}
