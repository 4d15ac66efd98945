package com.talrerel.osmose.android.activities.fragments.visualization.choosers.navigation.content.leaf

import app.common.ScalePolicy
import app.configurator3.getFlavorString
import com.talrerel.osmose.android.activities.fragments.visualization.choosers.navigation.ChooserNavigationThemes
import com.talrerel.osmose.android.jcbordelet.R
import com.talrerel.osmose.core.model.objects.server.Catalog

/**
 * Sets up the item chooser for the themes section using the shades photo style and a fixed column
 * count. Sections, categories and springboard are all off, and the title reuses the no_shade
 * string.
 */
class ChooserItemsThemes : ChooserItems_Base(ChooserNavigationThemes.section) {

    override fun createDescriptor(catalog: Catalog): ScalePolicy {
        return catalog.shadesPhotoStyle()
    }

    /**
     * Read once on first access, which needs an attached context; unlike the other choosers it
     * ignores mini-content mode.
     */
    private val columnCount: Int by lazy {
        context!!.resources.getInteger(R.integer.part_chooser_themes_recyclers_columns)
    }

    override val spanCount: Int
        get() = columnCount

    override val isSectionsEnabled: Boolean
        get() = false

    override val isCategoriesEnabled: Boolean
        get() = false

    override val isSpringboardEnabled: Boolean
        get() = false

    override val titleText: String by lazy {
        getFlavorString(R.string.no_shade)
    }
}
