/*
 * Fills one photo slot of the contact form. A click on an empty slot opens the image picker,
 * either through a custom camera-or-gallery dialog or directly. On a successful pick, the shared
 * handler loads the image into this slot's view, records the URI in the fragment's photoUris at
 * index, and shows the view and its remove button. PhotoRemoveClickListener reverses these steps.
 */
package app.catalog.child.mappers

import android.app.Activity
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import com.talrerel.osmose.android.activities.fragments.catalog.CatalogContactFormFragment
import com.talrerel.osmose.android.jcbordelet.R
import com.talrerel.osmose.android.util.views.TalrerelImageButton
import com.talrerel.osmose.android.util.views.TalrerelImageView
import unnamed.DialogChoiceListener
import app.media.picker.image.ImagePicker
import app.media.picker.image.source.ImageSource
import com.bumptech.glide.Glide

/**
 * Lambda implementation that: allows the user to pick an image from gallery or camera.
 *
 * @property fragment is the view to display.
 * @property index is the position in the list of photo items.
 * @property photoView is the view to display the pick image.
 * @property removeButton is used to display or hide the button.
 */
class PhotoAddClickListener(
    val fragment: CatalogContactFormFragment,
    val index: Int,
    val photoView: TalrerelImageView,
    val removeButton: TalrerelImageButton
) : View.OnClickListener {

    override fun onClick(view: View) {
        // A slot that already holds a URI ignores clicks until the remove listener sets it back to
        // null.
        if (fragment.photoUris[index] != null) {
            return
        }

        val builder = ImagePicker.with(fragment)
        // 500 * 1024 gives 512000, the value passed to the builder as maxSize.
        builder.maxSize = 500 * 1024L
        // The handler acts only on RESULT_OK with an intent that carries a data URI. Any other
        // result leaves the slot empty and hidden.
        val resultHandler = { resultCode: Int, intent: Intent? ->
            if (resultCode == Activity.RESULT_OK && intent != null) {
                intent.data?.let { localUri ->
                    Glide.with(fragment).load(localUri).centerCrop().into(photoView)
                    fragment.photoUris[index] = localUri
                    photoView.visibility = View.VISIBLE
                    removeButton.visibility = View.VISIBLE
                }
            }
        }
        // When both sources are possible, the dialog offers the choice. Choice 0 is tied to the
        // camera row and 1 to the gallery row, and the dialog is passed along with each.
        // Cancelling the dialog or pressing cancel goes to the picker's cancel listeners.
        if (builder.source == ImageSource.BOTH) {
            val activity = builder.activity
            val listener = builder.sourceListener(resultHandler)
            val customView = LayoutInflater.from(activity).inflate(R.layout.dialog_choose_app, null)
            val dialog = AlertDialog.Builder(activity)
                .setTitle(R.string.title_choose_image_provider)
                .setView(customView)
                .setOnCancelListener(ImagePicker.cancelListener(listener))
                .setNegativeButton(R.string.action_cancel, ImagePicker.cancelClickListener(listener))
                .show()
            customView.findViewById<LinearLayout>(R.id.lytCameraPick)
                .setOnClickListener(
                    DialogChoiceListener(0, listener, dialog)
                )
            customView.findViewById<LinearLayout>(R.id.lytGalleryPick)
                .setOnClickListener(
                    DialogChoiceListener(1, listener, dialog)
                )
        }
        else {
            // With a single source, the picker starts at once with the same handler, so no dialog
            // is shown.
            builder.start(resultHandler)
        }
    }
}
