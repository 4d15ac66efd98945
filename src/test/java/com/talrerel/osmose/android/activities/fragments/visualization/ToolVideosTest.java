/*
 * Robolectric tests that open the 3D screen on a saved project, send the VIDEOS action straight to
 * the app controller, and inspect the videos tool fragment nested in the main visualization
 * fragment. tool() and row() look the fragment and its row up again on every call, because
 * runUntil keeps the main looper running and the views can change between checks. The screen
 * opened by each test is stored in the shown rule, and tool() reads it from there. A
 * FragmentManager lifecycle listener records the player's opening and closing in order, so the
 * test can check the whole playback after it has ended.
 */
package com.talrerel.osmose.android.activities.fragments.visualization;

import static com.talrerel.osmose.android.StartApp.findText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Bundle;
import android.view.View;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import app.configuration.ConfigPointView;
import app.controller2.AppController;
import app.view.ActionListener;
import com.talrerel.osmose.android.CatalogServerRule;
import com.talrerel.osmose.android.Screen3d;
import com.talrerel.osmose.android.StartApp;
import com.talrerel.osmose.android.jcbordelet.R;
import com.talrerel.osmose.android.util.videoplayer.VideoPlayer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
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
    /**
     * tool() reads shown.screen, so each test must assign it before the first lookup.
     */
    @Rule public final Screen3d.Shown shown = new Screen3d.Shown();

    /**
     * Returns null until the videos tool is attached under the main fragment's child manager;
     * runUntil and assertNull depend on that null.
     */
    private Fragment tool() {
        Fragment main = shown.screen.get().getSupportFragmentManager().findFragmentByTag("MainVisualizationFragmentTag");
        return main.getChildFragmentManager().findFragmentByTag("tool_videos_fragment_tag");
    }

    /**
     * The title's text view sits inside the row, so its parent is the clickable row view that the
     * adapter knows.
     */
    private View row() {
        return (View) findText(tool().requireView(), "Assembling the sofa").getParent();
    }

    @Test
    public void theVideosButtonListsTheProductsVideoWhichPlaysInTheTool() throws Exception {
        // the made-up Lina XL sofa has one video (fur_vid_link), its file and thumbnail downloaded with the catalogue
        shown.screen = Screen3d.open(Screen3d.projectOf(4));
        // Sends the same action the 3D screen's videos button would send.
        AppController.getApiClient().onAction(ActionListener.Action.VIDEOS);
        // Both checks are needed: tool() stays null until the fragment is added, and the title
        // appears only after the videos are bound.
        CatalogServerRule.runUntil(() -> tool() != null && findText(tool().requireView(), "Assembling the sofa") != null, 60_000);
        assertEquals(ConfigPointView.ToolboxMode.VIDEOS, AppController.getApiClient().configPointController().getToolboxMode());

        // a tap reaches a laid-out row: the row's holder drops a click while the list's update is pending (no position)
        RecyclerView list = tool().requireView().findViewById(R.id.recycler);
        // Waits until the row has an adapter position, because a click on a row whose position is
        // still unknown does nothing.
        CatalogServerRule.runUntil(() -> list.getChildAdapterPosition(row()) != RecyclerView.NO_POSITION, 60_000);
        // the player's opening and closing are recorded as they happen: the 0.1 s video can open, end and close between
        // two looks of runUntil, within one of its steps
        FragmentManager fm = tool().getChildFragmentManager();
        // Holds the video URL when a player's view is created and "closed" when a player is
        // destroyed, in the order these happen.
        List<String> player = new ArrayList<>();
        // false makes the listener non-recursive, so it sees only fragments added directly to the
        // tool's child manager.
        fm.registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentViewCreated(FragmentManager m, Fragment f, View v, Bundle state) {
                // The player receives its video through the "url" argument.
                if (f instanceof VideoPlayer) player.add(f.requireArguments().getString("url"));
            }

            @Override
            public void onFragmentDestroyed(FragmentManager m, Fragment f) {
                if (f instanceof VideoPlayer) player.add("closed");
            }
        }, false);
        row().performClick();
        // the video plays from the server's file to its end (the catalogue downloads no video files), then the player closes
        CatalogServerRule.runUntil(() -> player.contains("closed"), 60_000);
        // Exactly one player opened, on the server's URL, and then closed; a second open or a
        // missing close would change the list.
        assertEquals(Arrays.asList("http://127.0.0.1:8180/files/videos/sofa_assembly.wav", "closed"), player);
        // Closing the player does not leave the videos toolbox mode.
        assertEquals(ConfigPointView.ToolboxMode.VIDEOS, AppController.getApiClient().configPointController().getToolboxMode());
    }

    @Test
    public void aProductWithoutVideosOpensNoVideosTool() throws Exception {
        // Project 1 is the product without videos, so VIDEOS must leave the tool unopened.
        shown.screen = Screen3d.open(Screen3d.projectOf(1));
        AppController.getApiClient().onAction(ActionListener.Action.VIDEOS);
        // settle runs the pending work first, so the null check is not made before the action has
        // been handled.
        StartApp.settle();
        assertNull(tool());
    }
}
