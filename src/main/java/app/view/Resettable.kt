package app.view

/**
 * @brief Implemented by objects that need to reset their state on request.
 */
interface Resettable {
    /**
     * Restores the implementer's state to its initial values.
     */
    fun resetState()
}
