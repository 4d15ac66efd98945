/*
 * Loads a photo path into an image view using the adapter's per-style options and applyPhotoStyle.
 * A null path loads the no-photo placeholder with default options. Unlike PartPhotoLoader, it
 * never reads roundCorners.
 */
package app.ui.dorraren

import app.ui.dorraren.DorraRenAdapter.DorraRenContentItem
import com.talrerel.osmose.android.jcbordelet.R
import com.talrerel.osmose.android.util.views.TalrerelImageView
import app.configurator3.applyPhotoStyle

internal class SimplePhotoLoader(
    private val holder: DorraRenContentItem,
    private val photoPath: String?
) : (TalrerelImageView) -> Unit {
    override fun invoke(source: TalrerelImageView) {
        // The !! on the options lookup throws if the adapter's photoStyle has no entry in
        // GLIDE_OPTIONS.
        photoPath
            ?.let(holder.adapter.glide(source.context)::load)
            ?.apply(DorraRenAdapter.GLIDE_OPTIONS[holder.adapter.photoStyle]!!)
            ?.let { step ->
                applyPhotoStyle(
                    step,
                    source,
                    holder.adapter.photoStyle
                )
            }
            ?.let(source::set)
            ?: holder
                .adapter
                .glide(source.context)
                .load(R.drawable.placeholder_no_photo)
                .apply(DorraRenAdapter.DEFAULT_GLIDE_OPTION)
                .let(source::set)
    }
}
