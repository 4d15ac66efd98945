/*
 * Click listener that clears the details of the owning ToolRecap's recap controller, and throws if
 * recapController is null.
 */
package app.ar.visualization

import android.view.View
import com.talrerel.osmose.android.activities.fragments.visualization.ToolRecap

class ManagerClickListener(
    val owner: ToolRecap,
) : View.OnClickListener {
    override fun onClick(v: View) {
        owner.recapController!!.clearDetails()
    }
}
