/*
 * Opens a URL in whatever app handles a VIEW intent and returns true only when an activity was
 * started. A rejected URL returns false without any message, while a missing handler shows a
 * generic error toast before returning false.
 */
package app.catalog.actions

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import app.configurator3.isLoadableUrl
import com.talrerel.osmose.android.jcbordelet.R

object ExternalLinkOpener {

    @JvmStatic
    fun openUrl(activity: Activity, url: String?): Boolean {
        if (isLoadableUrl(url)) {
            try {
                val browserIntent = Intent("android.intent.action.VIEW", Uri.parse(url))
                activity.startActivity(browserIntent)
                return true
            } catch (exception: ActivityNotFoundException) {
                Toast.makeText(activity, R.string.error_generic, Toast.LENGTH_SHORT).show()
            }
        }
        return false
    }
}
