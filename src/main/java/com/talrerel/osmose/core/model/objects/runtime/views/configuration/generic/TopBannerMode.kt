/*
 * Lists the top-banner display modes as fixed sets of flags that drive how a configuration view is
 * built and sorted. ConfigurationViewType gives every banner mode the same sort order, and
 * ConfigurationViewItem.comparePartsAndCategories reads sortPartsByTarget.
 */
package com.talrerel.osmose.core.model.objects.runtime.views.configuration.generic

enum class TopBannerMode(
    val isBannerEnabled: Boolean,
    val onlyParts: Boolean,
    val sortPartsByTarget: Boolean,
    val partNamesWithCategories: Boolean,
    val hideModularConfigurations: Boolean,
    val displayAccessoryChooser: Boolean,
    val displayProductChooser: Boolean
) {
    /**
     * The three banner modes share their first four flags and differ only in the last three.
     */
    BANNER(
        isBannerEnabled = true,
        onlyParts = true,
        sortPartsByTarget = true,
        partNamesWithCategories = true,
        hideModularConfigurations = false,
        displayAccessoryChooser = false,
        displayProductChooser = false
    ),
    BANNER_MODULAR(
        isBannerEnabled = true,
        onlyParts = true,
        sortPartsByTarget = true,
        partNamesWithCategories = true,
        hideModularConfigurations = true,
        displayAccessoryChooser = true,
        displayProductChooser = false
    ),
    BANNER_PRODUCT_CHOOSER(
        isBannerEnabled = true,
        onlyParts = true,
        sortPartsByTarget = true,
        partNamesWithCategories = true,
        hideModularConfigurations = true,
        displayAccessoryChooser = false,
        displayProductChooser = true
    ),
    /**
     * NO_BANNER clears every flag.
     */
    NO_BANNER(
        isBannerEnabled = false,
        onlyParts = false,
        sortPartsByTarget = false,
        partNamesWithCategories = false,
        hideModularConfigurations = false,
        displayAccessoryChooser = false,
        displayProductChooser = false
    );

    /**
     * Mutable state on a singleton enum constant: setting it on one mode changes it for every user
     * of that constant across the program.
     */
    var displayShadeCategoryChooser = false
}
