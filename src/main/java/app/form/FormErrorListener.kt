/*
 * Declares a callback that shows an error message, which may be null.
 */
package app.form

interface FormErrorListener {
    fun showError(message: String?)
}
