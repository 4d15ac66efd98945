package app.catalog.child.mappers

import android.view.View

/**
 * Routes the back button through the activity's normal back handling.
 */
class BackClickListener(
    private val owner: CatalogBackHost,
) : View.OnClickListener {

    override fun onClick(view: View) {
        owner.fragment.requireActivity().onBackPressed()
    }
}
