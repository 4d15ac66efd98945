package com.talrerel.osmose.android.activities.fragments.visualization.choosers.navigation.content.leaf

import app.common.ScalePolicy
import app.configurator3.getFlavorString
import com.talrerel.osmose.android.activities.fragments.visualization.choosers.navigation.ChooserNavigationShades
import com.talrerel.osmose.android.jcbordelet.R
import com.talrerel.osmose.core.model.objects.server.Catalog

/**
 * Sets up the item chooser for the shades section with the catalog's shades photo style.
 * Mini-content mode picks the column count and turns on the springboard. Sections are always off,
 * and the shade margins dimension supplies the margin offset.
 */
class ChooserItemsShades : ChooserItems_Base(ChooserNavigationShades.section) {

    override fun createDescriptor(catalog: Catalog): ScalePolicy {
        return catalog.shadesPhotoStyle()
    }

    override val spanCount: Int
        get() {
            return context!!.resources.getInteger(
                if (isMiniContentEnabled) R.integer.part_chooser_mini_shades_recyclers_columns
                else R.integer.part_chooser_shades_recyclers_columns
            )
        }

    /**
     * Categories appear only when the circular shade photos boolean resource is true, so this is a
     * per-build setting rather than a runtime one.
     */
    override val isCategoriesEnabled: Boolean
        get() = resources.getBoolean(R.bool.display_circular_shade_photos)

    override val isSpringboardEnabled: Boolean
        get() = isMiniContentEnabled

    override val marginOffset: Int
        get() = resources.getDimensionPixelOffset(R.dimen.part_chooser_shade_margins)

    override val isSectionsEnabled: Boolean
        get() = false

    override val titleText: String by lazy {
        getFlavorString(R.string.no_shade)
    }
}
