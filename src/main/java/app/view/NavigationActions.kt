package app.view

/**
 * @brief Actions on the navigation represented by the UI.
 */
interface NavigationActions {

    /**
     * Move to the previous view.
     */
    fun goBack()

    /**
     * Move to the next view.
     */
    fun goNext()

    /**
     * Move to the home view.
     */
    fun goHome()

    /**
     * Open the menu of the application.
     */
    fun openMenu()

    /**
     * Open the settings of the application.
     */
    fun openSettings()
}
