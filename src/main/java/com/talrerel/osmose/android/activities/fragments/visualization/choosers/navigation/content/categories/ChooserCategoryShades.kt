/*
 * Ties the category chooser base to the shades navigation section and uses the flavor's no_shade
 * string, loaded on first use, as its title.
 */
package com.talrerel.osmose.android.activities.fragments.visualization.choosers.navigation.content.categories

import app.configurator3.getFlavorString
import com.talrerel.osmose.android.activities.fragments.visualization.choosers.navigation.ChooserNavigationShades
import com.talrerel.osmose.android.jcbordelet.R

class ChooserCategoryShades() : ChooserCategories_Base(ChooserNavigationShades.section) {
    override val titleText: String by lazy {
        getFlavorString(R.string.no_shade)
    }
}
