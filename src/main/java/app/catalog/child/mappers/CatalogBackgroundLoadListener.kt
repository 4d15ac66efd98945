/*
 * Glide listener for the catalog background image that schedules clearing of the holder
 * container's background once a drawable is ready, and adds nothing on failure.
 */
package app.catalog.child.mappers

import android.graphics.drawable.Drawable
import app.catalog.actions.ViewUtils
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.talrerel.osmose.android.activities.fragments.catalog.CatalogFragmentBackground

class CatalogBackgroundLoadListener(
    private val background: CatalogFragmentBackground.BackgroundHolder
) : RequestListener<Drawable> {

    override fun onResourceReady(
        drawable: Drawable,
        model: Any,
        target: Target<Drawable>,
        dataSource: DataSource,
        isFirstResource: Boolean
    ): Boolean {
        ViewUtils.clearBackgroundDelayed(background.container)
        // Returning false lets Glide go on to deliver the drawable to its target as usual.
        return false
    }

    override fun onLoadFailed(
        e: GlideException?,
        model: Any?,
        target: Target<Drawable>,
        isFirstResource: Boolean
    ): Boolean {
        // Returning false leaves failure handling to Glide and the target; this listener does not
        // touch the container.
        return false
    }
}
