/*
 * Builds a Glide photo load step by step. Each setter returns the same instance so calls chain,
 * and into() applies the collected settings to a view at the end. A null source clears any pending
 * load and shows the placeholder or nothing. Otherwise the request gets the options, the half-size
 * multiplier and the placeholder before the view takes it.
 */
package com.talrerel.osmose.android.adapters

import android.widget.ImageView
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.talrerel.osmose.android.util.views.TalrerelImageView

/**
 * Source of a category cell's photo: a local path or URI loaded with Glide, or only a placeholder
 * (with an optional background colour) when there is no source.
 */
class PhotoSRC {
    private var source: String? = null
    private var options: RequestOptions? = null
    private var small = false
    @DrawableRes private var placeholder = 0
    @ColorRes private var background = 0

    /**
     * Any string is kept, not only urls, and downloadFromInternetIfNeeded preloads only those
     * starting with http.
     */
    fun frominternetUrl(url: String): PhotoSRC = apply { source = url }

    fun requestOptions(options: RequestOptions): PhotoSRC = apply { this.options = options }

    /** Small cells load the photo at half its size. */
    fun smallMode(small: Boolean): PhotoSRC = apply { this.small = small }

    fun placeholderResource(@DrawableRes placeholder: Int): PhotoSRC = apply { this.placeholder = placeholder }

    fun backgroundColor(@ColorRes background: Int): PhotoSRC = apply { this.background = background }

    /** A remote source is fetched into Glide's cache ahead of the view's load. */
    fun downloadFromInternetIfNeeded(view: ImageView): PhotoSRC = apply {
        source?.takeIf { it.startsWith("http") }?.let { Glide.with(view).load(it).preload() }
    }

    fun into(view: TalrerelImageView) {
        if (background != 0) {
            view.setBackgroundResource(background)
        }
        // A local copy lets the null check smart-cast the mutable property.
        val source = source
        if (source == null) {
            // Clearing first keeps an earlier request for a reused view from landing after the
            // placeholder is set.
            Glide.with(view).clear(view)
            if (placeholder != 0) view.setImageResource(placeholder) else view.setImageDrawable(null)
            return
        }
        var request = Glide.with(view).load(source)
        options?.let { request = request.apply(it) }
        // 0.5 halves both sides, so a 400×300 target loads at 200×150.
        if (small) request = request.sizeMultiplier(0.5f)
        if (placeholder != 0) request = request.placeholder(placeholder)
        view.set(request)
    }
}
