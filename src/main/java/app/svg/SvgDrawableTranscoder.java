package app.svg;

import android.graphics.Picture;
import android.graphics.drawable.PictureDrawable;

import androidx.annotation.NonNull;

import d.d.a.p.o;
import d.d.a.p.u.w;
import d.d.a.p.w.b;
import d.d.a.p.w.i.e;
import d.e.a.g;

/**
 * Renders the parsed SVG into a Picture once and wraps it in a PictureDrawable, so drawing replays
 * recorded commands.
 */
public class SvgDrawableTranscoder implements e<g, PictureDrawable> {
    @Override public w<PictureDrawable> a(@NonNull w<g> toTranscode, @NonNull o options) {
        final g svg = toTranscode.get();
        final Picture picture = svg.d(null);
        PictureDrawable drawable = new PictureDrawable(picture);
        return new b<>(drawable);
    }
}
