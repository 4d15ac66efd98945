/*
 * On click, starts an ACTION_SEND intent for an HTML email. The subject is the flavor-specific
 * print-marker string. The body is a link whose target is the cached marker URL and whose text is
 * the version's displayed marker URL.
 */
package app.ar.visualization

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.text.Html
import android.text.Spanned
import android.view.View
import app.configurator3.getFlavorString
import app.data.cached.DataLayerManager
import app.datalayer.cached.VersionCache
import com.talrerel.osmose.android.jcbordelet.R

internal class ShareMarkerEmailListener(
    private val host: VisualizationScreen.TutorialView,
    private val activity: Activity,
) : View.OnClickListener {
    override fun onClick(view: View) {
        val email = Intent(Intent.ACTION_SEND, Uri.parse("mailto:"))
        email.type = "text/html"
        email.putExtra(Intent.EXTRA_SUBJECT, host.getFlavorString(R.string.print_marker))
        // This is only the initial capacity; the builder grows if the URLs are longer.
        val urlBuilder = StringBuilder(300)
        urlBuilder.append("<a href=\"")
        urlBuilder.append((DataLayerManager.instance!!.getDataLayer(DataLayerManager.DataLayerType.VERSION) as VersionCache).getMarkerUrl())
        urlBuilder.append("\">")
        urlBuilder.append((DataLayerManager.instance!!.getDataLayer(DataLayerManager.DataLayerType.VERSION) as VersionCache).getVersion().displayedMarkerUrl)
        urlBuilder.append("</a>")
        val url: String = urlBuilder.toString()
        // API 24 and later take an explicit legacy parsing mode, while older releases only offer
        // the one-argument overload.
        val urlAsHtml: Spanned = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Html.fromHtml(url, Html.FROM_HTML_MODE_LEGACY)
        } else {
            Html.fromHtml(url)
        }
        email.putExtra(Intent.EXTRA_TEXT, urlAsHtml)
        activity.startActivity(email)
    }
}
