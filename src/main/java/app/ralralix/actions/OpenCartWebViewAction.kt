/*
 * Removes the cart web view fragment from the activity that hosts the given fragment.
 * requireActivity throws if that fragment is not attached.
 */
package app.ralralix.actions

import androidx.fragment.app.Fragment
import com.talrerel.osmose.android.activities.fragments.WebViewCart

internal class OpenCartWebViewAction(private val fragment: Fragment) : () -> Unit {
    override fun invoke() {
        WebViewCart.removeCartFragment(fragment.requireActivity())
    }
}
