/*
 * Robolectric test that a category shows a server capture after its products and that clicking the
 * capture starts the 3D screen on it. The catalogue does not launch the started activity itself,
 * so the test builds VisualizationActivityPortrait from the captured intent, waits for it to load,
 * and reads the scene controller's current project to check the environment type and the capture's
 * name.
 */
package com.talrerel.osmose.android.activities;

import static com.talrerel.osmose.android.StartApp.findText;
import static com.talrerel.osmose.android.StartApp.waitAndClick;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import app.controller2.AppController;
import app.dorraren.ConfiguratorController;
import com.talrerel.osmose.android.CatalogServerRule;
import com.talrerel.osmose.android.Screen3d;
import com.talrerel.osmose.android.StartApp;
import com.talrerel.osmose.core.model.enums.project.EnvironmentType;
import com.talrerel.osmose.core.model.objects.runtime.Project;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** J4: a category lists its server captures after its products; a capture opens the 3D screen on its room photo. */
@RunWith(RobolectricTestRunner.class)
public class CategoryCapturesTest {
    @Rule public final CatalogServerRule server = new CatalogServerRule();

    @Test
    public void aCategorysCaptureOpensThe3dScreenOnItsPhoto() throws Exception {
        CatalogActivity activity = StartApp.openCatalogue(RuntimeEnvironment.getApplication());
        // Camera permission is granted before the 3D screen is built, so the screen starts with
        // the permission already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        View root = activity.getWindow().getDecorView();
        waitAndClick(root, "Living room");
        waitAndClick(root, "Sofas");
        // the made-up capture linked to the sofas (category_capture_links), after the category's products
        CatalogServerRule.runUntil(() -> findText(root, "Lina sofa") != null && findText(root, "Bright living room") != null, 60_000);
        waitAndClick(root, "Bright living room");

        CatalogServerRule.runUntil(() -> shadowOf(activity).peekNextStartedActivity() != null, 60_000);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(VisualizationActivityPortrait.class.getName(), intent.getComponent().getClassName());
        // Robolectric records started intents without launching them, so the activity is built
        // here from the captured intent.
        ActivityController<VisualizationActivityPortrait> screen = Robolectric.buildActivity(VisualizationActivityPortrait.class, intent).setup();
        try {
            // The cast to ConfiguratorController is needed to reach the scene controller and its
            // current project.
            ConfiguratorController configurator = (ConfiguratorController) AppController.getApiClient();
            Screen3d.waitForLoad();
            Project shownProject = configurator.getSceneController().getCurrentState().getProject();
            assertEquals(EnvironmentType.SERVER_CAPTURE, shownProject.environment().type());
            assertEquals("Bright living room", shownProject.environment().serverCaptures().capture().name());
        } finally {
            Screen3d.close(screen);
        }
    }
}
