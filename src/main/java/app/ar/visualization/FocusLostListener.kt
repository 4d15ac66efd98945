/*
 * Applies the edited project inputs through ProjectEditApplyAction whenever a watched field loses
 * focus; gaining focus does nothing.
 */
package app.ar.visualization

import android.view.View
import com.talrerel.osmose.android.activities.fragments.visualization.ToolProjectMenu

internal class FocusLostListener(private val owner: ToolProjectMenu) : View.OnFocusChangeListener {
    override fun onFocusChange(v: View, hasFocus: Boolean) {
        if (!hasFocus) {
            owner.withView(ProjectEditApplyAction(owner))
        }
    }
}
