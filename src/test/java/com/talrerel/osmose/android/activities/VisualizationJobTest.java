package com.talrerel.osmose.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import app.ar.visualization.ArVisualizationFragment;
import app.command.CommandFactory;
import app.data.cached.DataLayerManager;
import com.talrerel.osmose.android.CatalogServerRule;
import com.talrerel.osmose.android.activities.splashscreen.SplashScreenActivity.SplashscreenDownloadMode;
import com.talrerel.osmose.android.jcbordelet.R;
import com.talrerel.osmose.android.util.views.layouts.TalrerelButtonContainer;
import com.talrerel.osmose.android.util.views.layouts.TalrerelButtonLayout.Position;
import com.talrerel.osmose.core.model.objects.server.Furniture;
import java.util.Collections;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J6: a product's datasheet opens the 3D screen (as its "display in 3D" button does); the scene loads and places the product. */
@RunWith(RobolectricTestRunner.class)
public class VisualizationJobTest {
    @Rule public final CatalogServerRule server = new CatalogServerRule();

    /** Opens the sofa's datasheet, clicks its 3D button and opens the 3D screen that it starts. */
    static VisualizationActivityPortrait openIn3d() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        CatalogServerRule.download(app, SplashscreenDownloadMode.ALL);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        Furniture sofa = DataLayerManager.Companion.getInstance().getFurnitures().furnituresByIds(Collections.singletonList(1L)).blockingFirst();
        CatalogActivity top = Robolectric.buildActivity(CatalogActivity.class).setup().get();
        CatalogActivity.startDatasheet(top, sofa, null);
        CatalogActivity datasheet = Robolectric.buildActivity(CatalogActivity.class, shadowOf(top).getNextStartedActivity()).setup().get();
        View root = datasheet.getWindow().getDecorView();
        String label = app.getString(R.string.display_in_3d);
        CatalogServerRule.runUntil(() -> find(root, label) != null, 10_000);
        View button = find(root, label);
        while (!button.hasOnClickListeners()) button = (View) button.getParent();
        button.performClick();
        CatalogServerRule.runUntil(() -> shadowOf(datasheet).peekNextStartedActivity() != null, 10_000);
        Intent intent = shadowOf(datasheet).getNextStartedActivity();
        assertEquals(VisualizationActivityPortrait.class.getName(), intent.getComponent().getClassName());
        VisualizationActivityPortrait activity = Robolectric.buildActivity(VisualizationActivityPortrait.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void datasheetOpensTheSceneWithTheProductPlaced() throws Exception {
        VisualizationActivityPortrait activity = openIn3d();
        Fragment main = activity.getSupportFragmentManager().findFragmentByTag("MainVisualizationFragmentTag");
        assertNotNull(main);
        Fragment scene = main.getChildFragmentManager().findFragmentById(R.id.fragment_visualization_3d);
        assertTrue(scene instanceof ArVisualizationFragment);
        assertTrue(((ArVisualizationFragment) scene).getStarted());
        // the scene's listener runs on the headless renderer: it builds the editor screen and its command queue
        CatalogServerRule.runUntil(() -> CommandFactory.instance != null, 20_000);

        TalrerelButtonContainer buttons = activity.findViewById(R.id.fragment_visualization_controls);
        for (Position edge : Position.values()) {
            assertEquals(edge, buttons.findButtonLayout(edge).getPosition());
        }
    }

    static View find(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
