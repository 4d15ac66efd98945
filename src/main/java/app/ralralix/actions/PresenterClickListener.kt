/*
 * On click, tells the owner's listing screen to handle its empty case. The listing screen must
 * already be set.
 */
package app.ralralix.actions

import android.view.View
import com.talrerel.osmose.android.activities.fragments.CartFragment

internal class PresenterClickListener(private val owner: CartFragment) : View.OnClickListener {
    override fun onClick(view: android.view.View) {
        owner.listingScreen!!.onEmpty()
    }
}
