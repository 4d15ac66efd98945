/*
 * Follows a predefined project from its catalogue datasheet into the 3D screen. The test opens the
 * datasheet of product 6 and clicks the button carrying the display-in-3D label. It then polls
 * until the datasheet queues an activity start, checks that the target is the portrait
 * visualization screen, and builds that screen from the captured intent. Last, it reads the loaded
 * project's configurations from the configurator's scene state.
 */
package com.talrerel.osmose.android.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import app.controller2.AppController;
import app.dorraren.ConfiguratorController;
import com.talrerel.osmose.android.CatalogServerRule;
import com.talrerel.osmose.android.Screen3d;
import com.talrerel.osmose.android.StartApp;
import com.talrerel.osmose.android.jcbordelet.R;
import com.talrerel.osmose.core.model.objects.runtime.Configuration;
import java.util.List;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * J7, predefined projects: the catalogue offers a predefined project as a product (its furniture names the project,
 * whose document is a .proj file); its datasheet's 3D button downloads the file (PredefinedProjectDownload,
 * ProjectFileLoader) and the 3D screen shows the project's products.
 */
@RunWith(RobolectricTestRunner.class)
public class PredefinedProjectTest {
    /**
     * The rule provides the app used to open the datasheet, and its screen field receives the
     * built 3D activity below.
     */
    @Rule public final Screen3d.Shown shown = new Screen3d.Shown();

    /**
     * Catalogue product id whose datasheet is opened; the test expects it to load a project
     * holding exactly one configuration.
     */
    private static final long PROJECT_PRODUCT = 6;

    @Test
    public void theProjectsDatasheetOpensItsProductsIn3d() throws Exception {
        CatalogActivity datasheet = StartApp.openDatasheet(shown.app, PROJECT_PRODUCT);
        StartApp.waitAndClick(datasheet.getWindow().getDecorView(), shown.app.getString(R.string.display_in_3d));
        // The project download finishes asynchronously, so the test polls until a start is queued;
        // peek leaves the intent queued for the get below.
        CatalogServerRule.runUntil(() -> shadowOf(datasheet).peekNextStartedActivity() != null, 60_000);
        Intent next = shadowOf(datasheet).getNextStartedActivity();
        assertEquals(VisualizationActivityPortrait.class.getName(), next.getComponent().getClassName());
        // Robolectric records started activities without launching them, so the screen is built
        // from the same intent to keep its extras.
        shown.screen = Robolectric.buildActivity(VisualizationActivityPortrait.class, next).setup();
        // The cast throws ClassCastException if the API client is not a ConfiguratorController.
        ConfiguratorController configurator = (ConfiguratorController) AppController.getApiClient();
        Screen3d.waitForLoad();
        // the project's file holds the Lina sofa
        List<Configuration> shownProducts = configurator.getSceneController().getCurrentState().getProject().allConfigurations();
        // Exactly one configuration must come from the project file, and its furniture reference
        // identifies the product.
        assertEquals(1, shownProducts.size());
        assertEquals("SOFA-01", shownProducts.get(0).furniture().reference());
    }
}
