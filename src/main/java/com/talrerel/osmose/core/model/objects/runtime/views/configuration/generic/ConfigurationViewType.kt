package com.talrerel.osmose.core.model.objects.runtime.views.configuration.generic

import com.talrerel.osmose.core.model.configuration.ModelConfiguration

/**
 * Each value carries three sort ranks: classic, accessories-first and banner; a rank of -1 puts
 * headers and furniture ahead of choosers (0) and parts (1) in banner modes.
 */
enum class ConfigurationViewType(classicSort: Int, accessoriesFirst: Int, bannerSort: Int) {
    /**
     * Furniture.
     */
    FURNITURE(0, 0, -1),

    /**
     * Accessory chooser.
     */
    ACCESSORY_CHOOSER(1, 1, 0),

    /**
     * Product chooser.
     */
    PRODUCT_CHOOSER(2, 2, 0),

    /**
     * Shades header.
     */
    SHADE_HEADER(3, 6, -1),

    /**
     * Shades.
     */
    SHADE(4, 7, 1),

    /**
     * Shades category chooser.
     */
    SHADE_CATEGORY_CHOOSER(5, 5, 1),

    /**
     * Accessories header.
     */
    ACCESSORY_HEADER(6, 3, -1),

    /**
     * Accessories.
     */
    ACCESSORY(7, 4, 1);

    /**
     * Sorting order for each top banner mode.
     */
    private val sorting: MutableMap<TopBannerMode, Int> = LinkedHashMap()

    /**
     * Sort order.
     *
     * @param usage Current usage.
     * @return Sort order.
     */
    fun sortOrder(usage: TopBannerMode): Int {
        // Every TopBannerMode is filled in init, so this lookup cannot be null unless a new mode
        // is added without a mapping.
        return sorting[usage]!!
    }

    /**
     * Default constructor.
     *
     * @param classicSort    Sorting order in a classic context.
     * @param accessoriesFirst Sorting order if accessories come first.
     * @param bannerSort Sorting order if we display at top.
     */
    init {
        // The flag is read once when the enum is first loaded; changing it afterwards has no
        // effect on ordering.
        sorting[TopBannerMode.NO_BANNER] = if (ModelConfiguration.areAccessoriesDisplayedBeforeShadesInRecap) {
            accessoriesFirst
        } else {
            classicSort
        }
        sorting[TopBannerMode.BANNER] = bannerSort
        sorting[TopBannerMode.BANNER_MODULAR] = bannerSort
        sorting[TopBannerMode.BANNER_PRODUCT_CHOOSER] = bannerSort
    }
}
