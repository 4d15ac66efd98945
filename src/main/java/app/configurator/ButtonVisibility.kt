package app.configurator

/**
 * Hidden is the only state without a button; Enabled and Disabled both show one and differ only in
 * state.
 */
enum class ButtonVisibility(val isButtonDisplayed: Boolean) {
    Hidden(false),
    Enabled(true),
    Disabled(true)
}
