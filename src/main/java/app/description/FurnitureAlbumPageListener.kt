/*
 * Turns every text submission into a refresh of the host's configuration presenter.
 */
package app.description

import com.talrerel.osmose.android.activities.fragments.datasheet.FurnitureAlbumFragment
import app.listener.TextListener

class FurnitureAlbumPageListener(private val host: DatasheetHost,
                                 albumHolder: FurnitureAlbumFragment.AlbumViewHolder?) : TextListener {
    /** @inheritDoc */
    override fun onTextSubmitted(photo: String?, code: Int) {
        // Precondition: configurationPresenter must be set, or the !! throws.
        host.configurationPresenter!!.refresh()
    }
}
