package app.catalog.child.mappers

import android.view.View
import com.talrerel.osmose.android.activities.fragments.catalog.CatalogContactFormFragment
import com.talrerel.osmose.android.util.views.TalrerelImageButton
import com.talrerel.osmose.android.util.views.TalrerelImageView

/**
 * Lambda implementation that: allows the user to remove an image from being uploaded with the
 * contact form.
 *
 * @property fragment is the view to display.
 * @property index is the position in the list of photo items.
 * @property photoView is the view to display the pick image.
 * @property removeButton is used to display or hide the button.
 */
class PhotoRemoveClickListener(
    val fragment: CatalogContactFormFragment,
    val index: Int,
    val photoView: TalrerelImageView,
    val removeButton: TalrerelImageButton
) : View.OnClickListener {

    override fun onClick(view: View) {
        // Clearing the slot lets this index take a new pick and drops the photo from the mail
        // attachments.
        fragment.photoUris[index] = null
        photoView.visibility = View.GONE
        removeButton.visibility = View.GONE
    }
}
