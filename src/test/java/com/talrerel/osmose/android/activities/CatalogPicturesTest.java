/*
 * Robolectric test, run with native graphics, that a category picture served as SVG reaches the
 * screen decoded. It opens the catalogue, enters "Bedroom" and waits until any TalrerelImageView
 * holds a PictureDrawable.
 */
package com.talrerel.osmose.android.activities;

import static com.talrerel.osmose.android.StartApp.viewsOf;
import static com.talrerel.osmose.android.StartApp.waitAndClick;

import android.graphics.drawable.PictureDrawable;
import android.view.View;
import com.talrerel.osmose.android.CatalogServerRule;
import com.talrerel.osmose.android.StartApp;
import com.talrerel.osmose.android.util.views.TalrerelImageView;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * J4 pictures: the app's Glide module (GlideConfiguration, found through the class Glide's annotation processor
 * generates) decodes a category picture served as SVG, which no decoder of Glide's own reads.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CatalogPicturesTest {
    @Rule
    public final CatalogServerRule server = new CatalogServerRule();

    @Test
    public void aCategorysSvgPictureIsDecodedAndShown() throws Exception {
        CatalogActivity activity = StartApp.openCatalogue(RuntimeEnvironment.getApplication());
        View root = activity.getWindow().getDecorView();
        // the bedroom's subcategory Beds has its picture as an SVG file
        waitAndClick(root, "Bedroom");
        // Any image view will do: the test only needs one PictureDrawable, and it does not check
        // which category it belongs to.
        CatalogServerRule.runUntil(() -> viewsOf(root, TalrerelImageView.class).stream()
                .anyMatch(image -> image.getDrawable() instanceof PictureDrawable), 60_000);
    }
}
