/*
 * Steps the simple holder's web view back one entry in its history.
 */
package app.ralralix.actions

import com.talrerel.osmose.android.activities.fragments.WebViewSimple

internal object SimpleWebViewGoBackFunction : (WebViewSimple.SimpleHolder) -> Unit {
    override fun invoke(holder: WebViewSimple.SimpleHolder) {
        holder.webView.goBack()
    }
}
