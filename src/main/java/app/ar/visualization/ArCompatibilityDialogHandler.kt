/*
 * Dialog button callback that stores true under the AR_CORE_COMPATIBILITY_POPUP preference key,
 * using the fragment's context.
 */
package app.ar.visualization

import android.content.DialogInterface
import app.preferences.AppPreferences
import com.talrerel.osmose.android.activities.fragments.visualization.VisualizationMainFragment

class ArCompatibilityDialogHandler(
    val fragment: VisualizationMainFragment,
) : (DialogInterface, Int) -> Unit {

    /**
     * Both arguments are ignored, so every button stores the same value, and requireContext throws
     * if the fragment is detached.
     */
    override fun invoke(dialog: DialogInterface, which: Int) {
        AppPreferences.setBoolean(
            fragment.requireContext(),
            "AR_CORE_COMPATIBILITY_POPUP",
            true
        )
    }
}
