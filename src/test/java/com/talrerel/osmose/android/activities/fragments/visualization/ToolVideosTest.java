package com.talrerel.osmose.android.activities.fragments.visualization;

import static com.talrerel.osmose.android.StartApp.findText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import app.configuration.ConfigPointView;
import app.controller2.AppController;
import app.view.ActionListener;
import com.talrerel.osmose.android.CatalogServerRule;
import com.talrerel.osmose.android.Screen3d;
import com.talrerel.osmose.android.StartApp;
import com.talrerel.osmose.android.util.videoplayer.VideoPlayer;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * J13 from the 3D screen: its videos button (ConfiguratorMenu.ButtonKey.VIDEOS, shown for a product with videos) opens the
 * videos tool on the shown product's videos; a video picked there plays in the tool, and back closes the player first.
 */
@RunWith(RobolectricTestRunner.class)
public class ToolVideosTest {
    @Rule public final Screen3d.Shown shown = new Screen3d.Shown();

    private Fragment tool() {
        Fragment main = shown.screen.get().getSupportFragmentManager().findFragmentByTag("MainVisualizationFragmentTag");
        return main.getChildFragmentManager().findFragmentByTag("tool_videos_fragment_tag");
    }

    @Test
    public void theVideosButtonListsTheProductsVideoWhichPlaysInTheTool() throws Exception {
        // the made-up Lina XL sofa has one video (fur_vid_link), its file and thumbnail downloaded with the catalogue
        shown.screen = Screen3d.open(Screen3d.projectOf(4));
        AppController.getApiClient().onAction(ActionListener.Action.VIDEOS);
        CatalogServerRule.runUntil(() -> tool() != null && findText(tool().requireView(), "Assembling the sofa") != null, 60_000);
        assertEquals(ConfigPointView.ToolboxMode.VIDEOS, AppController.getApiClient().configPointController().getToolboxMode());

        ((View) findText(tool().requireView(), "Assembling the sofa").getParent()).performClick();
        FragmentManager fm = tool().getChildFragmentManager();
        CatalogServerRule.runUntil(() -> fm.findFragmentByTag("VideoPlayer") != null, 60_000);
        // the video plays from the server's file to its end (the catalogue downloads no video files), then the player closes
        assertEquals("http://127.0.0.1:8180/files/videos/sofa_assembly.wav", fm.findFragmentByTag("VideoPlayer").requireArguments().getString("url"));
        CatalogServerRule.runUntil(() -> fm.findFragmentByTag("VideoPlayer") == null, 60_000);
        assertEquals(ConfigPointView.ToolboxMode.VIDEOS, AppController.getApiClient().configPointController().getToolboxMode());
    }

    @Test
    public void aProductWithoutVideosOpensNoVideosTool() throws Exception {
        shown.screen = Screen3d.open(Screen3d.projectOf(1));
        AppController.getApiClient().onAction(ActionListener.Action.VIDEOS);
        StartApp.settle();
        assertNull(tool());
    }
}
