package com.talrerel.osmose.android.activities;

import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.view.View;
import com.talrerel.osmose.android.CatalogServerRule;
import com.talrerel.osmose.android.StartApp;
import com.talrerel.osmose.android.jcbordelet.R;
import com.talrerel.osmose.android.activities.splashscreen.SplashScreenActivity.SplashscreenDownloadMode;
import com.talrerel.osmose.android.runtimeObjects.navigation.catalog.CatalogItem;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J4: the catalogue opens at its top level (the drawer's catalogue entry) and browses down to the products. */
@RunWith(RobolectricTestRunner.class)
public class CatalogActivityTest {
    @Rule
    public final CatalogServerRule server = new CatalogServerRule();

    @Test
    public void browsesFromTheMainCategoriesToTheProducts() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        CatalogServerRule.download(app, SplashscreenDownloadMode.ALL);
        CatalogActivity activity = Robolectric.buildActivity(CatalogActivity.class,
                CatalogActivity.createCatalogIntent(app, CatalogItem.Companion.createTopLevel(app))).setup().get();
        View root = activity.getWindow().getDecorView();
        click(root, "Living room");
        click(root, "Sofas");
        CatalogServerRule.runUntil(() -> StartApp.findText(root, "Lina XL sofa") != null, 10_000);
        click(root, "Lina sofa");
        // the product's datasheet, on the catalogue's own stack: its bookmark button
        CatalogServerRule.runUntil(() -> StartApp.findText(root, activity.getString(R.string.favorite)) != null, 10_000);
    }

    /** Waits for the text to show, then clicks the view that holds it. */
    static void click(View root, String text) throws InterruptedException {
        CatalogServerRule.runUntil(() -> StartApp.findText(root, text) != null, 10_000);
        StartApp.clickText(root, text);
    }
}
