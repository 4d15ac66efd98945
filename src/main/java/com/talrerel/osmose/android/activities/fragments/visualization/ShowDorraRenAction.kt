/*
 * Shows the chooser for a ConfigPoint target in the right toolbox container. An existing chooser
 * under DorraRenFragmentTag is reused only when the target is dirty; otherwise a new
 * Chooser_Container is built with the target in its arguments and replaces whatever the container
 * holds, committed synchronously.
 */
package com.talrerel.osmose.android.activities.fragments.visualization

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import app.configuration.ConfigPoint
import app.ar.visualization.VisualizationScreen
import com.talrerel.osmose.android.activities.fragments.visualization.choosers.Chooser_Container
import com.talrerel.osmose.android.jcbordelet.R

class ShowDorraRenAction(
    val target: ConfigPoint
) : (VisualizationScreen, FragmentManager) -> Unit {

    override fun invoke(screen: VisualizationScreen, childFragmentManager: FragmentManager) {
        val dorraRenFragment: Fragment? =
            childFragmentManager.findFragmentByTag("DorraRenFragmentTag")

        // Example: dirty false with a chooser present still builds a fresh one. The cast throws if
        // the tagged fragment is some other type.
        if (target.dirty && dorraRenFragment != null) {
            (dorraRenFragment as Chooser_Container).applyConfigurationTarget(target)
        } else {
            // putSerializable requires ConfigPoint to be Serializable; the target is stored under
            // ToolChooserTargetKey.
            val bundle = Bundle().also { it.putSerializable("ToolChooserTargetKey", target) }
            val dorraRen: Chooser_Container = Chooser_Container().also { it.arguments = bundle }
            screen
                .beginAnimatedTransaction(childFragmentManager, false, false)
                .replace(
                    R.id.visualization_toolbox_right_container, dorraRen,
                    "DorraRenFragmentTag"
                )
                .commitNow()
        }
    }
}
