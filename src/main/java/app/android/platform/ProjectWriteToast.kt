/*
 * A callable that shows the project write-permission message. The text is read from the string
 * provider when one is set, otherwise from the activity's resources.
 */
package app.android.platform

import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import app.strings.StringProviderHolder
import app.toast.ToastPresenterHolder
import com.talrerel.osmose.android.jcbordelet.R

class ProjectWriteToast(private val activity: AppCompatActivity) : () -> Unit {
  override fun invoke() {
    val message = StringProviderHolder.provider?.getString(activity, R.string.permission_granted_write_project)
      ?: activity.getString(R.string.permission_granted_write_project)
    // A registered presenter takes over display; without one, a long system Toast is shown.
    if (ToastPresenterHolder.presenter != null) {
      ToastPresenterHolder.presenter!!.show(activity, message, false)
    } else {
      Toast.makeText(activity, message, Toast.LENGTH_LONG).show()
    }
  }
}
