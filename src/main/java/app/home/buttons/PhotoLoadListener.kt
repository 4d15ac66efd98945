/*
 * Glide request listener that clears the background of a slide's photo view, with a delay, once
 * its picture is ready; a failed load leaves that background in place.
 */
package app.home.buttons

import android.graphics.drawable.Drawable
import app.catalog.actions.ViewUtils
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.talrerel.osmose.android.activities.fragments.home.SlideHomepageFragment

/**
 * [RequestListener] clearing the holder's background once a picture is loaded
 */
class PhotoLoadListener(private val holder: SlideHomepageFragment.ViewHolder) :
        RequestListener<Drawable> {
    override fun onResourceReady(resource: Drawable, model: Any, target: Target<Drawable>?, dataSource: DataSource, isFirstResource: Boolean): Boolean {
        ViewUtils.clearBackgroundDelayed(holder.photo)
        // False keeps Glide's default handling, so the target still receives and shows the
        // drawable.
        return false
    }

    override fun onLoadFailed(exception: GlideException?, model: Any?, target: Target<Drawable>, isFirstResource: Boolean): Boolean = false
}
