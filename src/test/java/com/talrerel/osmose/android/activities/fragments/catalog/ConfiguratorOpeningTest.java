/*
 * Walks from the catalogue to the configurator: a parametric dimensions screen validated with its
 * defaults, then the door count screen it leads to. From there the 3D screen
 * (VisualizationActivityPortrait) is started, but Robolectric only records the start, so the tests
 * build the screen from the recorded intent. The configurator is the API client cast to
 * ConfiguratorController; it is active only while its screen is shown, and its scene's current
 * state holds the loaded product. Each test downloads the catalogue first and destroys its screens
 * at the end; showIn3d is also used by the other catalogue tests.
 */
package com.talrerel.osmose.android.activities.fragments.catalog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;
import app.configuration.loading.unloading.ConfiguratorModel;
import app.controller2.AppController;
import app.dorraren.ConfiguratorController;
import app.view.ActionListener;
import com.talrerel.osmose.android.CatalogServerRule;
import com.talrerel.osmose.android.Screen3d;
import com.talrerel.osmose.android.StartApp;
import com.talrerel.osmose.android.activities.CatalogActivity;
import com.talrerel.osmose.android.activities.VisualizationActivityPortrait;
import com.talrerel.osmose.android.jcbordelet.R;
import com.talrerel.osmose.android.runtimeObjects.navigation.catalog.CatalogItem;
import com.talrerel.osmose.core.model.objects.runtime.Configuration;
import java.util.List;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * J5: the niche's dimensions lead to the door count, whose validation opens the configurator (the 3D screen); it loads the configuration and runs while its 3D screen is
 * shown, and the product reaches the 3D scene; a product without a 3D model is refused before any 3D screen opens.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfiguratorOpeningTest {
    @Rule public final CatalogServerRule server = new CatalogServerRule();

    private Application app;

    @Before
    public void download() throws Exception {
        // A fresh catalogue is downloaded from the rule's server before each test, into the
        // application kept in the field.
        app = StartApp.downloadCatalogue();
    }

    /**
     * The niche's dimension screen (as ParametricConfigurationOpener sends it) validated with its defaults, then the
     * door count screen that it leads to, for the given product.
     */
    private static CatalogActivity validateDoorCount(Application app, long furnitureId) throws Exception {
        // The product's configuration, handed to the dimensions screen with the VISUALIZE action.
        Configuration configuration = StartApp.readConfiguration(furnitureId);
        CatalogActivity catalog = StartApp.openDimensions(app, CatalogItem.DisplayMode.PARAMETRIC_DIMENSIONS,
                CatalogItem.CatalogItemAction.VISUALIZE, null, configuration);
        TextView title = catalog.findViewById(R.id.fragment_parametric_title);
        assertEquals(app.getString(R.string.dimensions_of_the_niche), title.getText().toString());
        catalog.findViewById(R.id.fragment_parametric_validate).performClick();
        // The validation's screen change is posted; idle runs it so the door count grid can be
        // found.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull("no door count screen", catalog.findViewById(R.id.fragment_parametric_itemcount_grid));
        TextView validate = catalog.findViewById(R.id.fragment_parametric_validate);
        // The same validate view now reads Display in 3D; its click starts the 3D screen, and
        // callers wait for that start.
        assertEquals(app.getString(R.string.display_in_3d), validate.getText().toString());
        validate.performClick();
        return catalog;
    }

    /** The product opened from its door count screen, in the 3D screen that the app starts, once the scene shows it. */
    public static ActivityController<VisualizationActivityPortrait> showIn3d(Application app, long furnitureId) throws Exception {
        CatalogActivity catalog = validateDoorCount(app, furnitureId);
        // The start may be recorded after the click returns, so the recorded intent is polled for
        // with peek, which leaves it in place.
        CatalogServerRule.runUntil(() -> shadowOf(catalog).peekNextStartedActivity() != null, 60_000);
        ActivityController<VisualizationActivityPortrait> screen =
                Robolectric.buildActivity(VisualizationActivityPortrait.class, shadowOf(catalog).getNextStartedActivity()).setup();
        // Returns only once the scene shows the product, so callers can read its state right away.
        Screen3d.waitForLoad();
        return screen;
    }

    @Test
    public void dimensionsThenDoorCountOpenTheConfiguratorWhichLoadsTheProductWhileItsScreenIsShown() throws Exception {
        CatalogActivity catalog = validateDoorCount(app, 1);
        CatalogServerRule.runUntil(() -> shadowOf(catalog).peekNextStartedActivity() != null, 60_000);
        Intent next = shadowOf(catalog).getNextStartedActivity();
        assertEquals(VisualizationActivityPortrait.class.getName(), next.getComponent().getClassName());

        ConfiguratorController configurator = (ConfiguratorController) AppController.getApiClient();
        // Not active before its screen exists.
        assertFalse(configurator.isActive());
        ActivityController<VisualizationActivityPortrait> screen = Robolectric.buildActivity(VisualizationActivityPortrait.class, next).setup();
        // The screen's setup posts work; after idle the configurator is active.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("the configurator does not run while its screen is shown", configurator.isActive());
        // once the screen has built its 3D scene, the product goes into it and becomes the scene's current state
        Screen3d.waitForLoad();
        List<Configuration> shown = configurator.getSceneController().getCurrentState().getProject().allConfigurations();
        assertEquals(1, shown.size());
        assertEquals(1L, shown.get(0).furniture().id());
        // Taking the screen through pause, stop and destroy deactivates the configurator again.
        screen.pause().stop().destroy();
        assertFalse(configurator.isActive());
    }

    @Test
    public void aScreenClosedBeforeItsSceneIsBuiltLeavesTheNextScreenItsLoad() throws Exception {
        CatalogActivity catalog = validateDoorCount(app, 1);
        CatalogServerRule.runUntil(() -> shadowOf(catalog).peekNextStartedActivity() != null, 60_000);
        // This first screen is destroyed right after setup, before its scene is built; the
        // showIn3d below must still reach a loaded scene, which its waitForLoad checks.
        Robolectric.buildActivity(VisualizationActivityPortrait.class, shadowOf(catalog).getNextStartedActivity()).setup()
                .pause().stop().destroy();
        showIn3d(app, 1).pause().stop().destroy();
    }

    /**
     * The 3D screen's navigation buttons (ConfiguratorMenu.ButtonKey.NEXT_PRODUCT, PREVIOUS_PRODUCT, shown in this flavour,
     * configurator_menu_navigation) open the next, then the previous product of the shown product's category in its place,
     * going round the category.
     */
    @Test
    public void theNavigationButtonsOpenTheNextAndThePreviousProductOfTheCategory() throws Exception {
        ActivityController<VisualizationActivityPortrait> screen = showIn3d(app, 1);
        ConfiguratorController configurator = (ConfiguratorController) AppController.getApiClient();
        try {
            configurator.onAction(ActionListener.Action.NEXT_PRODUCT);
            // Furniture 4 follows furniture 1 in the category; shownFurniture gives -1 until the
            // new product's load is displayed.
            CatalogServerRule.runUntil(() -> shownFurniture(configurator) == 4L, 60_000);
            configurator.onAction(ActionListener.Action.PREVIOUS_PRODUCT);
            CatalogServerRule.runUntil(() -> shownFurniture(configurator) == 1L, 60_000);
            // the previous product of the category's first is its last
            configurator.onAction(ActionListener.Action.PREVIOUS_PRODUCT);
            // Going back from furniture 1 wraps round to furniture 4.
            CatalogServerRule.runUntil(() -> shownFurniture(configurator) == 4L, 60_000);
        } finally {
            screen.pause().stop().destroy();
        }
    }

    /** The 3D screen's product sheet action shows the shown product's datasheet in its panel. */
    @Test
    public void theProductSheetActionShowsTheProductsDatasheet() throws Exception {
        ActivityController<VisualizationActivityPortrait> screen = showIn3d(app, 1);
        try {
            android.view.View root = screen.get().getWindow().getDecorView();
            // the button's action, as the button sends it (the bottom menu that holds it is built empty, see README)
            AppController.getApiClient().onAction(ActionListener.Action.DATASHEET);
            // Laid out so StartApp.findText can reach the datasheet's text; SOFA-01 is furniture
            // 1's reference.
            StartApp.layOut(root, 1080, 1920);
            CatalogServerRule.runUntil(() -> StartApp.findText(root, "SOFA-01") != null, 60_000);
        } finally {
            screen.pause().stop().destroy();
        }
    }

    /** The furniture of the configurator's shown product once its load has ended, or -1. */
    private static long shownFurniture(ConfiguratorController configurator) {
        // -1 while a load is under way, so a wait never matches the product being replaced.
        if (configurator.getModel().state != ConfiguratorModel.LoadingState.DISPLAYED) return -1;
        List<Configuration> shown = configurator.getSceneController().getCurrentState().getProject().allConfigurations();
        // Also -1 unless the project holds exactly one configuration.
        return shown.size() == 1 ? shown.get(0).furniture().id() : -1;
    }

    @Test
    public void aProductWithoutA3dModelIsRefused() throws Exception {
        CatalogActivity catalog = validateDoorCount(app, 2); // the coffee table's structure has no model document
        // the validation's error is shown as the catalogue shows its errors
        CatalogServerRule.runUntil(() -> StartApp.findText(catalog.getWindow().getDecorView(), app.getString(R.string.error_generic)) != null, 60_000);
        // null means no activity start was recorded by the catalogue.
        assertNull("a 3D screen opened", shadowOf(catalog).getNextStartedActivity());
    }
}
