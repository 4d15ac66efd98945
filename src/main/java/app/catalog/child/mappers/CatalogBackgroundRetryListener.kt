/*
 * Glide listener for a retried background load that, like the first load, schedules clearing of
 * the container's background when the drawable arrives.
 */
package app.catalog.child.mappers

import android.graphics.drawable.Drawable
import app.catalog.actions.ViewUtils
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.talrerel.osmose.android.activities.fragments.catalog.CatalogFragmentBackground

class CatalogBackgroundRetryListener(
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
        // False keeps Glide's normal delivery of the resource to the target after the clear is
        // scheduled.
        return false
    }

    override fun onLoadFailed(
        e: GlideException?,
        model: Any?,
        target: Target<Drawable>,
        isFirstResource: Boolean
    ): Boolean {
        // No background change here; false lets Glide's default failure path run.
        return false
    }
}
