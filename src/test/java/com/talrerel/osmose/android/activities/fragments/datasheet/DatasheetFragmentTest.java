package com.talrerel.osmose.android.activities.fragments.datasheet;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import app.catalog.actions.BookmarksHelper;
import app.data.cached.DataLayerManager;
import com.talrerel.osmose.android.CatalogServerRule;
import com.talrerel.osmose.android.StartApp;
import com.talrerel.osmose.android.activities.CatalogActivity;
import com.talrerel.osmose.android.activities.splashscreen.SplashScreenActivity.SplashscreenDownloadMode;
import com.talrerel.osmose.core.model.objects.server.Furniture;
import java.util.Collections;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J9: the datasheet of a downloaded furniture opens as the app opens it, and its bookmark button keeps it. */
@RunWith(RobolectricTestRunner.class)
public class DatasheetFragmentTest {
    @Rule
    public final CatalogServerRule server = new CatalogServerRule();

    @Test
    public void datasheetShowsTheFurnitureAndBookmarksIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        CatalogServerRule.download(app, SplashscreenDownloadMode.ALL);
        Furniture sofa = DataLayerManager.Companion.getInstance().getFurnitures().furnituresByIds(Collections.singletonList(1L)).blockingFirst();
        CatalogActivity top = Robolectric.buildActivity(CatalogActivity.class).setup().get();
        CatalogActivity.startDatasheet(top, sofa, null);
        Intent intent = shadowOf(top).getNextStartedActivity();
        CatalogActivity activity = Robolectric.buildActivity(CatalogActivity.class, intent).setup().get();
        View root = activity.getWindow().getDecorView();
        CatalogServerRule.runUntil(() -> StartApp.findText(root, "Lina sofa") != null, 10_000);
        StartApp.clickText(root, activity.getString(com.talrerel.osmose.android.jcbordelet.R.string.favorite));
        CatalogServerRule.runUntil(() -> BookmarksHelper.INSTANCE.isBookmarked(sofa), 10_000);
        assertTrue(BookmarksHelper.INSTANCE.isBookmarked(sofa));
    }
}
