/*
 * Sets up the app-wide Glide module: images decode to ARGB_8888 by default, manifest module
 * scanning is off, and SVG loading is added. An InputStream is decoded to an SVG, and the SVG is
 * then transcoded to a PictureDrawable.
 */
package com.talrerel.osmose.android.util

import android.content.Context
import android.graphics.drawable.PictureDrawable
import app.svg.SvgDecoder
import app.svg.SvgDrawableTranscoder
import com.bumptech.glide.Glide
import com.bumptech.glide.GlideBuilder
import com.bumptech.glide.Registry
import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.stream.HttpGlideUrlLoader
import com.bumptech.glide.module.AppGlideModule
import com.bumptech.glide.request.RequestOptions
import com.caverock.androidsvg.SVG
import java.io.InputStream

@GlideModule
class GlideConfiguration : AppGlideModule() {
    override fun applyOptions(context: Context, builder: GlideBuilder) {
        builder.setDefaultRequestOptions(
            RequestOptions().format(
                DecodeFormat.PREFER_ARGB_8888
            )
        )
    }

    override fun isManifestParsingEnabled() = false

    override fun registerComponents(
        context: Context, glide: Glide,
        registry: Registry
    ) {
        // replace removes any registered GlideUrl-to-InputStream loaders and puts
        // HttpGlideUrlLoader in their place, so URL fetches go through it.
        registry.replace(GlideUrl::class.java, InputStream::class.java, HttpGlideUrlLoader.Factory())
        registry.register(
            SVG::class.java, PictureDrawable::class.java,
            SvgDrawableTranscoder()
        )
        // append adds the decoder at the end of the "legacy_append" bucket, after any decoders
        // already there.
        registry.append(
            "legacy_append", InputStream::class.java, SVG::class.java,
            SvgDecoder()
        )
    }
}
