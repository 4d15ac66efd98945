package app.description

import android.view.View

/** Refreshes the configuration on click. */
class FurnitureAlbumClickListener(private val host: DatasheetHost) : View.OnClickListener {
    /**
     * Throws NullPointerException if the host has no configuration presenter.
     */
    override fun onClick(v: View?) { host.configurationPresenter!!.refresh() }
}
