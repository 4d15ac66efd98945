/*
 * Enabled and Disabled both display the button; only Hidden omits it.
 */
package app.configurator

enum class ButtonVisibility(private val buttonDisplayed: Boolean) {
    Hidden(false),
    Enabled(true),
    Disabled(true);

    fun isButtonDisplayed(): Boolean = buttonDisplayed
}
