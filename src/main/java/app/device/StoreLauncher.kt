package app.device

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.appcompat.app.AppCompatActivity

object StoreLauncher {

    /**
     * Opens this app's Play Store page, falling back to the web store if no market app is found.
     *
     * @param activity the activity used to start the store.
     */
    fun openPlayStore(activity: AppCompatActivity) {
        try {
            // Tries the market scheme first, then falls back to the web URL.
            activity.startActivity(buildStoreIntent(context = activity, baseUrl = "market://details"))
        } catch (anfe: ActivityNotFoundException) {
            try {
                activity.startActivity(buildStoreIntent(context = activity, baseUrl = "https://play.google.com/store/apps/details"))
            } catch (anfex: ActivityNotFoundException) {
                // If neither opens, the error is only printed and nothing is shown to the user.
                anfex.printStackTrace()
            }
        }
    }

    /**
     * Builds an [Intent] that views this app's store page under the given base URL.
     */
    fun buildStoreIntent(context: Context, baseUrl: String): Intent {
        val packageName = context.packageName
        val uriAsString = String.format("%s?id=%s", baseUrl, packageName)
        val storeUri = Uri.parse(uriAsString)
        return Intent(Intent.ACTION_VIEW, storeUri).apply {
            // Opens the store in its own new task and leaves no history entry, so returning does
            // not land back on the store.
            addFlags(
                Intent.FLAG_ACTIVITY_NO_HISTORY or
                        Intent.FLAG_ACTIVITY_NEW_DOCUMENT or
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK
            )
        }
    }
}
