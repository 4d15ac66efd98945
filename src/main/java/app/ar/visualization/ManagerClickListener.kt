package app.ar.visualization

import android.view.View

class ManagerClickListener(
    val owner: ManagerHolder,
) : View.OnClickListener {
    override fun onClick(v: View) {
        // Throws if the host has no manager attached when clicked.
        owner.host.manager!!.clearDetails()
    }
}
