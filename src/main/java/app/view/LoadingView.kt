package app.view

/**
 * @brief Actions on the loading state of the UI.
 */
interface LoadingView {

    /**
     * Show or hide the loading spinner when needed.
     * @param isVisible true if the spinner is visible.
     */
    fun setSpinnerVisible(isVisible: Boolean)

    /**
     * Hide the spinner.
     */
    fun hideSpinner()
}
