/*
 * Removes the simple web view fragment from the hosting activity. requireActivity throws if the
 * fragment is detached.
 */
package app.ralralix.actions

import androidx.fragment.app.Fragment
import com.talrerel.osmose.android.activities.fragments.WebViewSimple

internal class OpenSimpleWebViewAction(private val fragment: Fragment) : () -> Unit {
    override fun invoke() {
        WebViewSimple.removeSimpleFragment(fragment.requireActivity())
    }
}
