/*
 * Starts the barcode activity from the held activity on each invocation, returning nothing.
 */
package app.drawer

import android.app.Activity
import android.content.Intent
import com.talrerel.osmose.android.activities.BarcodeActivity

class BarcodeActivityLauncher(private val activity: Activity) : Function0<Unit> {

    override fun invoke() {
        activity.startActivity(Intent(activity, BarcodeActivity::class.java))
    }
}
