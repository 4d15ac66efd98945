/*
 * Glide request listener that clears the home's default background placeholder, with a delay, once
 * a picture has loaded; a failed load does nothing, so the placeholder stays.
 */
package app.home.buttons

import android.graphics.drawable.Drawable
import app.catalog.actions.ViewUtils
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

/**
 * [RequestListener] clearing the default background once a picture is loaded
 */
class BackgroundLoadListener(private val home: HomeViewBinding) : RequestListener<Drawable> {
    override fun onResourceReady(resource: Drawable, model: Any, target: Target<Drawable>?, dataSource: DataSource, isFirstResource: Boolean): Boolean {
        ViewUtils.clearBackgroundDelayed(home.defaultBackground)
        // Returning false lets Glide still deliver the drawable to its target.
        return false
    }

    override fun onLoadFailed(exception: GlideException?, model: Any?, target: Target<Drawable>, isFirstResource: Boolean): Boolean = false
}
