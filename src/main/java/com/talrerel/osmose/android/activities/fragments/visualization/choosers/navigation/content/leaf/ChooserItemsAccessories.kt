/*
 * Sets up the item chooser for the accessories section with the catalog's accessories photo style.
 * Mini-content mode picks the mini column count and turns on both springboard and sections, while
 * categories stay off in every mode.
 */
package com.talrerel.osmose.android.activities.fragments.visualization.choosers.navigation.content.leaf

import app.common.ScalePolicy
import app.configurator3.getFlavorString
import com.talrerel.osmose.android.activities.fragments.visualization.choosers.navigation.ChooserNavigationAccessories
import com.talrerel.osmose.android.jcbordelet.R
import com.talrerel.osmose.core.model.objects.server.Catalog

class ChooserItemsAccessories : ChooserItems_Base(ChooserNavigationAccessories.section) {

    override fun createDescriptor(catalog: Catalog): ScalePolicy {
        return catalog.accessoriesPhotoStyle()
    }

    /**
     * Reads the integer resource again on every access, so the count follows isMiniContentEnabled;
     * throws when no context is attached.
     */
    override val spanCount: Int
        get() {
            return context!!.resources.getInteger(
                if (isMiniContentEnabled) R.integer.part_chooser_mini_accessories_recyclers_columns
                else R.integer.part_chooser_accessories_recyclers_columns
            )
        }

    override val isSpringboardEnabled: Boolean
        get() = isMiniContentEnabled

    override val titleText: String by lazy {
        getFlavorString(R.string.no_accessory)
    }

    override val isSectionsEnabled: Boolean
        get() = isMiniContentEnabled

    override val isCategoriesEnabled: Boolean
        get() = false
}
