/*
 * Stateless callback that calls goForward on the given holder's webView.
 */
package app.ralralix.actions

import com.talrerel.osmose.android.activities.fragments.WebViewSimple

object WebViewGoForward : (WebViewSimple.SimpleHolder) -> Unit {
    override fun invoke(holder: WebViewSimple.SimpleHolder) {
        holder.webView.goForward()
    }
}
