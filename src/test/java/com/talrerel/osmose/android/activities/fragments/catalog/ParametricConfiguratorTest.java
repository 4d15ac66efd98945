package com.talrerel.osmose.android.activities.fragments.catalog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;
import app.controller2.AppController;
import com.talrerel.osmose.android.CatalogServerRule;
import com.talrerel.osmose.android.StartApp;
import com.talrerel.osmose.android.activities.CatalogActivity;
import com.talrerel.osmose.android.activities.VisualizationActivityPortrait;
import com.talrerel.osmose.android.activities.splashscreen.SplashScreenActivity;
import com.talrerel.osmose.android.jcbordelet.R;
import com.talrerel.osmose.android.runtimeObjects.navigation.catalog.CatalogItem;
import com.talrerel.osmose.core.model.objects.runtime.Configuration;
import com.talrerel.osmose.core.model.objects.server.Catalog;
import com.talrerel.osmose.core.model.objects.server.Category;
import com.talrerel.osmose.core.model.objects.server.Company;
import java.math.BigDecimal;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * J5: a configuration that needs dimensions opens the catalogue on the niche's dimensions (as
 * ParametricConfigurationOpener sends it); the dimensions lead to the door count, which opens the
 * configurator (the 3D screen) on the configuration.
 */
@RunWith(RobolectricTestRunner.class)
public class ParametricConfiguratorTest {
    @Rule public final CatalogServerRule server = new CatalogServerRule();

    /** A catalogue whose parametric ranges the dimension screen offers (widths 600-3000 mm, doors 500-1000 mm). */
    static Catalog parametricCatalog() {
        Catalog.CatalogTempData data = new Catalog.CatalogTempData();
        data.initAsEmpty();
        data.id = 1;
        data.parametricTempData.widthMin = new BigDecimal(600);
        data.parametricTempData.widthMax = new BigDecimal(3000);
        data.parametricTempData.widtDefault = new BigDecimal(1800);
        data.parametricTempData.heightMin = new BigDecimal(1000);
        data.parametricTempData.heightMax = new BigDecimal(2700);
        data.parametricTempData.heightDefault = new BigDecimal(2500);
        data.parametricTempData.depthMin = new BigDecimal(300);
        data.parametricTempData.depthMax = new BigDecimal(900);
        data.parametricTempData.depthDefault = new BigDecimal(600);
        data.parametricTempData.doorMinimumSize = new BigDecimal(500);
        data.parametricTempData.doorMaximumSize = new BigDecimal(1000);
        return new Catalog(data);
    }

    /** Downloads the catalogue from the server stand-in and allows the camera, which the 3D screen asks for. */
    static Application downloadCatalogue() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        CatalogServerRule.download(app, SplashScreenActivity.SplashscreenDownloadMode.ALL);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        return app;
    }

    /** Opens the catalogue activity on the dimension screen of the given configuration (its furniture's id). */
    static CatalogActivity openDimensions(Application app, CatalogItem.DisplayMode mode, CatalogItem.CatalogItemAction action,
            Category category, Configuration configuration) {
        Catalog catalog = parametricCatalog();
        CatalogItem.ConfigurationPair pair = null;
        if (configuration != null) {
            pair = new CatalogItem.ConfigurationPair(configuration.furniture().id());
            pair.setConfiguration(configuration);
        }
        // No 3D screen is shown: one left started by a previous test went with it (its presenter would stop the
        // app's state store, as leaving the screen does), so the configurator opens its own.
        AppController.Companion.getStateStore().onStop();
        CatalogItem item = new CatalogItem(mode, catalog, new Company(1, "viewer", false),
                category, null, pair, null, catalog.parametricConfiguration(), action);
        Intent intent = CatalogActivity.createCatalogIntent(app, item);
        CatalogActivity activity = Robolectric.buildActivity(CatalogActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void dimensionsThenDoorCountOpenTheConfigurator() throws Exception {
        Application app = downloadCatalogue();
        Configuration sofa = StartApp.readConfiguration(1);
        CatalogActivity activity = openDimensions(app, CatalogItem.DisplayMode.PARAMETRIC_DIMENSIONS,
                CatalogItem.CatalogItemAction.VISUALIZE, null, sofa);

        TextView title = activity.findViewById(R.id.fragment_parametric_title);
        assertEquals(app.getString(R.string.dimensions_of_the_niche), title.getText().toString());
        activity.findViewById(R.id.fragment_parametric_validate).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertNotNull("no door count screen", activity.findViewById(R.id.fragment_parametric_itemcount_grid));
        TextView validate = activity.findViewById(R.id.fragment_parametric_validate);
        assertEquals(app.getString(R.string.display_in_3d), validate.getText().toString());
        validate.performClick();
        CatalogServerRule.runUntil(() -> shadowOf(activity).peekNextStartedActivity() != null, 10_000);

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(VisualizationActivityPortrait.class.getName(), next.getComponent().getClassName());
    }
}
