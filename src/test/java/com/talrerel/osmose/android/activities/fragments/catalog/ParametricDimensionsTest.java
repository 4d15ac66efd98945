/*
 * Downloads the made-up catalogue before each test, opens the parametric dimension screen directly
 * in one of its two modes and checks its rules. These cover the width's range and error message,
 * the door counts offered, and the Optissime mode's fixed height, door choices and hand-off to the
 * 3D screen. input finds a field by the start of its hint. validate presses the screen's button
 * and runs the main looper, so every check after it sees the screen that followed.
 */
package com.talrerel.osmose.android.activities.fragments.catalog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;
import app.controller2.AppController;
import app.data.cached.DataLayerManager;
import app.datalayer.cached.CategoryData;
import app.dorraren.ConfiguratorController;
import com.google.android.material.textfield.TextInputLayout;
import com.talrerel.osmose.android.CatalogServerRule;
import com.talrerel.osmose.android.Screen3d;
import com.talrerel.osmose.android.StartApp;
import com.talrerel.osmose.android.activities.CatalogActivity;
import com.talrerel.osmose.android.activities.VisualizationActivityPortrait;
import com.talrerel.osmose.android.jcbordelet.R;
import com.talrerel.osmose.android.runtimeObjects.navigation.catalog.CatalogItem;
import com.talrerel.osmose.core.model.objects.server.Category;
import java.util.List;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * J5's dimension rules: the niche's dimensions must lie in the catalogue's ranges, the door counts offered follow the
 * width and the door sizes, and the Optissime flavour fixes the height and counts the doors from their size.
 */
@RunWith(RobolectricTestRunner.class)
public class ParametricDimensionsTest {
    @Rule public final CatalogServerRule server = new CatalogServerRule();

    private Application app;

    @Before
    public void download() throws Exception {
        app = StartApp.downloadCatalogue();
    }

    private static TextInputLayout input(CatalogActivity activity, String label) {
        // Only the dimensions grid is searched, and the first matching hint wins; if nothing
        // matches, the AssertionError below fails the test.
        for (TextInputLayout v : StartApp.viewsOf(activity.findViewById(R.id.fragment_parametric_dimensions_grid), TextInputLayout.class)) {
            if (String.valueOf(v.getHint()).startsWith(label)) return v;
        }
        throw new AssertionError("no input " + label);
    }

    private static void validate(CatalogActivity activity) {
        activity.findViewById(R.id.fragment_parametric_validate).performClick();
        // Runs queued main-thread work, so the error or the next grid is in place when the test
        // reads it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void widthOutOfRangeIsRefusedAndTheWidthSetsTheDoorCounts() {
        CatalogActivity activity = StartApp.openDimensions(app, CatalogItem.DisplayMode.PARAMETRIC_DIMENSIONS,
                CatalogItem.CatalogItemAction.DISPLAY_CATEGORY, null, null);
        TextInputLayout width = input(activity, app.getString(R.string.width));
        // The hint carries the range, 600 to 3000 mm, which the error below repeats.
        assertEquals("Width (600 - 3000 mm):", width.getHint().toString());
        width.getEditText().setText("3500");
        validate(activity);

        assertEquals("The width must be between 600 and 3000 mm.", String.valueOf(width.getError()));
        // A refused width leaves the screen on the dimensions, so no door-count grid exists.
        assertNull("the door count opened on a refused width", activity.findViewById(R.id.fragment_parametric_itemcount_grid));

        width.getEditText().setText("2400");
        validate(activity);
        // doors of 500 to 1000 mm: at least 3, at most 4 doors cover 2400 mm; the fewest are chosen first
        List<Button> buttons = StartApp.viewsOf(activity.findViewById(R.id.fragment_parametric_itemcount_grid), Button.class);
        // With doors of 500 to 1000 mm, 2400 mm needs at least ceil(2400/1000) = 3 doors and at
        // most 2400/500 = 4.8, floored to 4, so there are two buttons.
        assertEquals(2, buttons.size());
        assertEquals("3", buttons.get(0).getText().toString());
        assertEquals("4", buttons.get(1).getText().toString());
        // The fewest doors start activated, and clicking another button moves the activation to
        // it, leaving one button active at a time.
        assertEquals(true, buttons.get(0).isActivated());
        buttons.get(1).performClick();
        assertEquals(true, buttons.get(1).isActivated());
        assertEquals(false, buttons.get(0).isActivated());
    }

    @Test
    public void optissimeFixesTheHeightAndCountsTheDoorsFromTheirSize() throws Exception {
        // Category 3 is read from the cached categories and passed as the category whose first
        // furniture the configurator opens.
        Category sofas = ((CategoryData) DataLayerManager.Companion.getInstance().get(DataLayerManager.DataLayerType.CATEGORIES)).getCategoryById(3);
        CatalogActivity activity = StartApp.openDimensions(app, CatalogItem.DisplayMode.PARAMETRIC_DIMENSIONS_OPTISSIME,
                CatalogItem.CatalogItemAction.DISPLAY_CATEGORY, sofas, null);
        List<TextInputLayout> inputs = StartApp.viewsOf(activity.findViewById(R.id.fragment_parametric_dimensions_grid), TextInputLayout.class);
        // Only two inputs are shown: the fixed height has no field, and the message appears if
        // that fails.
        assertEquals("the height is not fixed", 2, inputs.size());
        input(activity, app.getString(R.string.width)).getEditText().setText("2000");
        validate(activity);

        // 2000 mm wide: 4 doors of 500 mm or 2 of 1000 mm
        RadioButton min = activity.findViewById(R.id.fragment_parametric_optissime_radio_min);
        RadioButton max = activity.findViewById(R.id.fragment_parametric_optissime_radio_max);
        // 2000/500 = 4 doors at the smallest size and 2000/1000 = 2 at the largest, shown on the
        // min and max radio buttons.
        assertEquals("4 doors of 500 mm", min.getText().toString());
        assertEquals("2 doors of 1000 mm", max.getText().toString());
        // Picking max and validating again confirms the door choice and starts the 3D screen.
        max.performClick();
        validate(activity);

        // the category's first furniture opens in the configurator, which shows it once its screen has built the scene
        CatalogServerRule.runUntil(() -> shadowOf(activity).peekNextStartedActivity() != null, 60_000);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(VisualizationActivityPortrait.class.getName(), next.getComponent().getClassName());
        ActivityController<VisualizationActivityPortrait> screen = Robolectric.buildActivity(VisualizationActivityPortrait.class, next).setup();
        ConfiguratorController configurator = (ConfiguratorController) AppController.getApiClient();
        // Waits for the 3D screen to load its scene before the project is read.
        Screen3d.waitForLoad();
        // The project's first configuration is furniture 1, the category's first furniture.
        assertEquals(1L, configurator.getSceneController().getCurrentState().getProject().allConfigurations().get(0).furniture().id());
        // This test opens its screen without the Screen3d.Shown rule, so it closes the screen
        // itself.
        Screen3d.close(screen);
    }
}
