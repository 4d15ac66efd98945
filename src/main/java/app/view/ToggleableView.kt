package app.view

/**
 * Interface used for objects with a toggle state with selection.
 */
interface ToggleableView {
    /**
     * Clear current toggle selection.
     */
    fun clearSelection()

    /**
     * Set toggle state to expanded/collapsed.
     * @param isExpanded `true` if you want to set [ToggleableView] as expanded.
     * `false` otherwise.
     */
    fun setExpanded(isExpanded: Boolean)
}
