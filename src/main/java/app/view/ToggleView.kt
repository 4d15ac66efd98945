package app.view

/**
 * @brief Interface for entities displaying elements that can be toggled.
 */
interface ToggleView {
    /**
     * Toggle the entity's locked state.
     */
    fun setLocked(isLocked: Boolean)

    /**
     * Toggle the entity's highlighted state on/off.
     */
    fun setHighlighted(isHighlighted: Boolean)
}
