/*
 * Moves the cart holder's web view one step forward in its history.
 */
package app.ralralix.actions

import com.talrerel.osmose.android.activities.fragments.WebViewCart

internal object GoForwardFunction : (WebViewCart.CartHolder) -> Unit {
    override fun invoke(holder: WebViewCart.CartHolder) {
        holder.webView.goForward()
    }
}
