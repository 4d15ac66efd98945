package app.catalog.actions

import android.net.Uri
import androidx.fragment.app.FragmentActivity
import app.configurator3.getFlavorString
import app.exceptions.AppException
import com.talrerel.osmose.android.jcbordelet.R
import com.talrerel.osmose.android.util.AppOpeningManager
import io.branch.referral.Branch
import io.branch.referral.BranchError
import java.net.URLDecoder
import org.json.JSONObject

internal class DeepLinkHandler(private val fallbackLink: String?, private val uri: Uri?, private val activity: FragmentActivity,
                               private val appOpeningCallback: AppOpeningManager.DeepLinkCallback): Branch.BranchReferralInitListener {

    /**
     * Priority order: a path that resolved without error, then fallbackLink, then an error report
     * (only when a uri exists), then an empty timeout.
     */
    override fun onInitFinished(referringParams: JSONObject?, error: BranchError?) {
        var `as`: String? = null
        if (referringParams != null) {
            `as` =
              //if the referringParams contains the key
              if (referringParams.has("\$deeplink_path")) {
                  //take it
                  referringParams.getString("\$deeplink_path")
              } else
              //otherwise search the URL-decoded keys
                  findPathFromIteratorStrings(referringParams)
        }
        if (error == null
          && `as` != null) {
            // appOpeningManager is force-unwrapped in every branch, so it must be set before this
            // callback runs.
            appOpeningCallback.appOpeningManager!!.onDeepLinkTimeout(`as`, null)
        } else if (fallbackLink != null) {
            // Otherwise use the fallback link if one is given
            appOpeningCallback.appOpeningManager!!.onDeepLinkTimeout(fallbackLink, null)
        } else if (error != null
          && uri != null) {
            appOpeningCallback.appOpeningManager!!
              .onDeepLinkTimeout(null, AppException(
                detailMessage = getFlavorString(activity, R.string.error_wrong_link),
                throwable = IllegalArgumentException(" " + error.errorCode + " " + error.message)))
        } else {
            appOpeningCallback.appOpeningManager!!.onDeepLinkTimeout(null, null)
        }
    }

    companion object {

        /**
         * Looks for the deep link path inside the keys of the referring params: a key may be
         * a URL-encoded string that holds the path after the `$deeplink_path` key
         *
         * @param referringParams
         * @return the candidate if exists
         */
        private fun findPathFromIteratorStrings(referringParams: JSONObject): String? {
            // Returns the first key that contains the path marker, or null after all keys are
            // checked.
            val keys = referringParams.keys()
            var `as`: String?
            do {
                if (!keys.hasNext()) {
                    return null
                }
                val key = keys.next()
                `as` = null
                if (key != null) {
                    // A key with a malformed percent escape is searched as it is.
                    val urlDecoded = try {
                        URLDecoder.decode(key, "UTF-8")
                    } catch (e: IllegalArgumentException) {
                        key
                    }
                    val key_ = "\$deeplink_path"
                    // The match ignores case. For example, "$deeplink_path\":\"a/b" gives "a/b"
                    // after skipping the marker plus the two characters following it.
                    val lastInd = urlDecoded.indexOf(key_, 0, false)
                    if (lastInd != -1) {
                        // Skip the key and the two characters following it
                        `as` = urlDecoded.substring(lastInd + key_.length + 2)
                    }
                }
            } while (`as` == null)

            return `as`
        }
    }
}
