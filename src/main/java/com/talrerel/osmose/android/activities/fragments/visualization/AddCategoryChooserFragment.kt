/*
 * Puts a ToolShadeCategoryChooser, built for the chooser item given at construction, into the
 * right toolbox container through the screen's animated transaction.
 */
package com.talrerel.osmose.android.activities.fragments.visualization

import android.os.Bundle
import androidx.fragment.app.FragmentManager
import app.ar.visualization.VisualizationScreen
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.ConfigurationViewCategoryChooser
import com.talrerel.osmose.android.jcbordelet.R

class AddCategoryChooserFragment(
    private val categoryChooserItem: ConfigurationViewCategoryChooser
) : (VisualizationScreen, FragmentManager) -> Unit {
    override operator fun invoke(visualizationScreen: VisualizationScreen, fm: FragmentManager) {
        val categoryChooser = ToolShadeCategoryChooser()
        val bundle = Bundle()
        // The item goes into the arguments Bundle through putSerializable under this key, so its
        // type must be Serializable for the call to compile.
        bundle.putSerializable("tool_shade_category_chooser_item_key", categoryChooserItem)
        categoryChooser.arguments = bundle
        // RemoveCategoryChooserFragment searches for this fragment tag; commitNow applies the add
        // before invoke returns.
        visualizationScreen
            .beginAnimatedTransaction(fm, false, false)
            .add(
                R.id.visualization_toolbox_right_container,
                categoryChooser,
                "tool_shade_category_chooser_fragment_tag"
            )
            .commitNow()
    }
}
