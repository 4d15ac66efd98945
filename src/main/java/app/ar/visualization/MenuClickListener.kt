/*
 * Click listener that runs a VisualizationToggleAction on the fragment through withView. It
 * ignores the clicked view, which may be null.
 */
package app.ar.visualization

import android.view.View
import com.talrerel.osmose.android.activities.fragments.visualization.VisualizationMainFragment

class MenuClickListener(val fragment: VisualizationMainFragment) : View.OnClickListener {
    override fun onClick(view: View?) {
        fragment.withView(VisualizationToggleAction(fragment))
    }
}
