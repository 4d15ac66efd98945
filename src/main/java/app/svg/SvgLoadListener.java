package app.svg;

import android.graphics.drawable.PictureDrawable;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import d.d.a.p.a;
import d.d.a.p.u.r;
import d.d.a.t.d_2;
import d.d.a.t.i.f;
import d.d.a.t.i.i;

public class SvgLoadListener implements d_2<PictureDrawable> {
    @Override
    public boolean a(@Nullable r e, Object model, i<PictureDrawable> target, boolean isFirstResource) {
        // Assumes the target is an image-view target; any other target type fails this cast.
        ImageView view = ((f<?>) target).a_4;
        // On a failed load the view goes back to its default layer type.
        view.setLayerType(ImageView.LAYER_TYPE_NONE, null);
        return false;
    }

    @Override
    public boolean b(PictureDrawable resource, Object model, i<PictureDrawable> target, a dataSource, boolean isFirstResource) {
        ImageView view = ((f<?>) target).a_4;
        // PictureDrawable is drawn in software, so the view is switched to a software layer once
        // the drawable is ready.
        view.setLayerType(ImageView.LAYER_TYPE_SOFTWARE, null);
        // Returning false lets the normal target handling still set the drawable.
        return false;
    }
}
