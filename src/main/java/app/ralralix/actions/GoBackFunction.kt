/*
 * Moves the cart holder's web view one step back in its history.
 */
package app.ralralix.actions

import com.talrerel.osmose.android.activities.fragments.WebViewCart

internal object GoBackFunction : (WebViewCart.CartHolder) -> Unit {
    override fun invoke(holder: WebViewCart.CartHolder) {
        holder.webView.goBack()
    }
}
