package com.talrerel.osmose.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import androidx.fragment.app.Fragment;
import app.ar.visualization.ArVisualizationFragment;
import com.talrerel.osmose.android.CatalogServerRule;
import com.talrerel.osmose.android.activities.splashscreen.SplashScreenActivity.SplashscreenDownloadMode;
import com.talrerel.osmose.android.jcbordelet.R;
import com.talrerel.osmose.android.util.views.layouts.TalrerelButtonContainer;
import com.talrerel.osmose.android.util.views.layouts.TalrerelButtonLayout.Position;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import shader.defaults.ShaderUtils;

/** J6: the 3D screen opens, as the configurator host starts it, on a downloaded catalogue. */
@RunWith(RobolectricTestRunner.class)
public class VisualizationJobTest {

    @Test
    public void visualizationOpensWithItsSceneAndButtonEdges() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        CatalogServerRule.download(app, SplashscreenDownloadMode.ALL);
        VisualizationActivityPortrait activity = Robolectric.buildActivity(VisualizationActivityPortrait.class,
                new Intent(app, VisualizationActivityPortrait.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        Fragment main = activity.getSupportFragmentManager().findFragmentByTag("MainVisualizationFragmentTag");
        assertNotNull(main);
        Fragment scene = main.getChildFragmentManager().findFragmentById(R.id.fragment_visualization_3d);
        assertTrue(scene instanceof ArVisualizationFragment);
        assertTrue(((ArVisualizationFragment) scene).getStarted());
        // the scene's listener runs on the headless renderer: its create sets up the shader factories
        CatalogServerRule.runUntil(() -> ShaderUtils.context != null, 10_000);

        TalrerelButtonContainer buttons = activity.findViewById(R.id.fragment_visualization_controls);
        for (Position edge : Position.values()) {
            assertEquals(edge, buttons.findButtonLayout(edge).getPosition());
        }
    }
}
