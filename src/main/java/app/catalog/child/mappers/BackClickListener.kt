/*
 * Click listener that hands any click on its view to the owning fragment's activity back-press
 * handling.
 */
package app.catalog.child.mappers

import android.view.View
import com.talrerel.osmose.android.activities.fragments.catalog.CatalogFragment

class BackClickListener(
    private val owner: CatalogFragment,
) : View.OnClickListener {

    override fun onClick(view: View) {
        owner.requireActivity().onBackPressed()
    }
}
