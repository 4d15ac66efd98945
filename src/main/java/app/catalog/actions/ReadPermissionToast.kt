/*
 * Callback that shows a toast on the given activity with the flavor's message that the
 * read-project permission was granted.
 */
package app.catalog.actions

import app.configurator3.getFlavorString
import app.configurator3.showToast
import app.drawer.BaseActivity
import com.talrerel.osmose.android.jcbordelet.R

class ReadPermissionToast(private val activity: BaseActivity) : () -> Unit {
    override fun invoke() {
        activity.showToast(activity.getFlavorString(R.string.permission_granted_read_project))
    }
}
