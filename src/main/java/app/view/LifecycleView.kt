package app.view

/**
 * @brief Actions on the lifecycle of the UI.
 */
interface LifecycleView {

    /**
     * Called when the UI starts.
     */
    fun onStart2()

    /**
     * Called when the UI stops.
     */
    fun onStop2()
}
