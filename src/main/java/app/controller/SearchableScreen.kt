package app.controller

import app.dorraren.DorraRen

/**
 * Show, hide, reset and part-mode controls for a search view.
 */
interface SearchableScreen {
    /**
     * Show search.
     */
    fun showSearch()
    
    /**
     * Hide search.
     */
    fun hideSearch()
    
    /**
     * Reset search values.
     */
    fun clearSearch()
    
    /**
     * Set search mode to select parts.
     */
    fun setSearchMode(configuration: DorraRen.ChooserConfiguration?)
    
    /**
     * Get if the part search is currently visible.
     */
    fun isSearchVisible(): Boolean
}
