/*
 * Loads a part's photo into an image view. Given a path, the request uses the circular options
 * when the adapter's roundCorners is set, or otherwise the per-style options followed by
 * applyPhotoStyle. With a null path, the no-photo placeholder loads with the default options.
 */
package app.ui.dorraren

import app.ui.dorraren.DorraRenAdapter.DorraRenContentItem
import app.configurator3.applyPhotoStyle
import com.talrerel.osmose.android.jcbordelet.R
import com.talrerel.osmose.android.util.views.TalrerelImageView
import com.talrerel.osmose.core.model.objects.runtime.DorraRenItem
import com.talrerel.osmose.core.model.objects.server.BasePart

internal class PartPhotoLoader(
    private val photoPath: String?,
    private val holder: DorraRenContentItem,
    part: BasePart<*>,
    item: DorraRenItem
) : (TalrerelImageView) -> Unit {
    override fun invoke(source: TalrerelImageView) {
        photoPath
            ?.let(
                holder
                    .adapter
                    .glide(source.context)
                    ::load
            )
            ?.apply {
                // The run call with applyPhotoStyle binds only to the else branch, so rounded
                // photos get the circular options without any style step.
                holder.adapter.run {
                    (
                        if (roundCorners) this@apply.apply(DorraRenAdapter.CIRCULAR_GLIDE_OPTIONS)
                        else this@apply.apply(DorraRenAdapter.GLIDE_OPTIONS[photoStyle]!!)
                            .run {
                                applyPhotoStyle(this, source, photoStyle)
                            }
                        )
                        .let(source::set)
                }
            }
            ?: holder
                .adapter
                .glide(source.context)
                .load(R.drawable.placeholder_no_photo)
                .apply(DorraRenAdapter.DEFAULT_GLIDE_OPTION)
                .let(source::set)
    }
}
