package app.navigation.content

import app.common.CommonUtils
import app.configuration.ConfigPoint
import app.controller.ShadeChooserScreen.ShadeSearchState
import app.dorraren.DorraRen.Category2
import app.dorraren.DorraRen.Section
import app.navigation.FragmentStack.StackItem

/**
 * A content level navigation item.
 */
class ContentNavigationItem(
    val displayMode: DisplayMode,
    val categoryId: Long? = null,
    val itemId: Long? = null,
    val filters: ConfigPoint? = null
) : StackItem {

    /**
     * The section is passed as categoryId and the category's entryId becomes itemId. A category
     * that has sub-categories shows them instead of items.
     */
    constructor( section: Long, category: Category2 ) : this(
        if ( category.hasSubCategories() ) DisplayMode.CATEGORIES_OF_SECTION else DisplayMode.ITEMS_OF_CATEGORY,
        section,
        category.entryId
    )

    /**
     * This value is mutable and is left out of equals, hashCode and the fragment key.
     */
    public var sectionIndex: Int? = null

    /**
     * The item ID, or -1 when there is none.
     */
    fun itemIdOrNone(): Long = itemId ?: -1L

    /**
     * Equality covers only the display mode, the category ID and the item ID. Filters and
     * sectionIndex are ignored, so items that differ only in those count as equal.
     */
    override fun equals( other: Any? ): Boolean {
        if ( other == null || other !is ContentNavigationItem ) return false
        if ( ! CommonUtils.equalsNullSafe( displayMode, other.displayMode ) )
            return false
        if ( ! CommonUtils.equalsNullSafe( categoryId, other.categoryId ) )
            return false
        if ( ! CommonUtils.equalsNullSafe( itemId, other.itemId ) )
            return false
        return true
    }

    /**
     * Built from the same three fields as equals, which keeps the two consistent.
     */
    override fun hashCode(): Int = CommonUtils.combineHash(
        CommonUtils.combineHash( CommonUtils.combineHash( 0, displayMode ), categoryId ), itemId
    )

    /**
     * Content items are never transient.
     */
    override val isTransient: Boolean get() = false

    /**
     * Returns null when there is no itemId, no matching section, no content, or no entry with that
     * ID.
     */
    fun findItem(origin: ShadeSearchState): Category2? = itemId?.toLong()?.let { itemId ->
        findCategory( origin )?.content?.findById( itemId ) }

    /**
     * Finds the section using optional elements.
     *
     * When no category ID is specified :
     * <ul>
     *     <li>When there is at least one section, then the first section is returned.</li>
     *     <li>When there is no section, then null is returned.</li>
     * </ul>
     *
     * @param origin The current search state
     * @return The section if found, null otherwise.
     */
    fun findCategory( origin: ShadeSearchState ): Section? =
        if ( categoryId == null ) origin.items.firstOrNull() else origin.items.getOrNull( categoryId.toInt() )

    /**
     * What a content navigation item displays.
     */
    enum class DisplayMode( private val displaysSearchResults: Boolean ) {
        /**
         * Items are to be displayed in each section of the fragment.
         */
        ALL_ITEMS_WITH_SECTIONS( true ),

        /**
         * Items are to be displayed in a springboard.
         */
        SPRINGBOARD_ITEMS( true ),

        /**
         * Categories are to be displayed in a section.
         */
        CATEGORIES_OF_SECTION( false ),

        /**
         * Items are to be displayed in a section.
         */
        ITEMS_OF_CATEGORY( true ),

        /**
         * Configurable targets are to be displayed.
         */
        CONFIGURABLE_TARGETS( false );

        // Only the item-listing modes return true. The category-of-section and configurable-target
        // modes return false.
        fun displaysSearchResults(): Boolean = displaysSearchResults
    }
}
