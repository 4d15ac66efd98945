/*
 * Robolectric tests that open the 3D screen from a product's datasheet and follow the scene
 * through its headless renderer. openIn3d is the common path: it opens the datasheet of product 1,
 * clicks its display-in-3D button, and builds the portrait visualization activity from the intent
 * that click starts. The tests then poll shared statics (CommandFactory.instance,
 * EditorScene.instance and the configurator from AppController.getApiClient) until the scene has
 * loaded. They check the editor, help, toolboxes and edge buttons, and always pause, stop and
 * destroy the screen so that the next test starts without a live scene. Some tests first copy the
 * catalogue data into a temporary folder, edit it and serve the copy.
 */
package com.talrerel.osmose.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import app.ar.visualization.ArVisualizationFragment;
import app.command.CommandFactory;
import app.controller2.AppController;
import app.dorraren.ConfiguratorController;
import app.preferences.AppPreferences;
import app.ui.editor.EditorScene;
import app.view.ActionListener;
import com.talrerel.osmose.android.CatalogServerRule;
import com.talrerel.osmose.android.Screen3d;
import com.talrerel.osmose.android.StartApp;
import com.talrerel.osmose.android.activities.splashscreen.SplashScreenActivity;
import com.talrerel.osmose.core.model.configuration.ModelConfiguration;
import com.talrerel.osmose.core.model.enums.enums_3d.Mode3d;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;
import org.apache.commons.io.FileUtils;
import com.talrerel.osmose.android.jcbordelet.R;
import com.talrerel.osmose.android.util.views.layouts.TalrerelButtonContainer;
import com.talrerel.osmose.android.util.views.layouts.TalrerelButtonLayout.Position;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * J6: a product's datasheet opens the 3D screen (as its "display in 3D" button does); the scene loads its environment, builds its
 * editor screen and command queue and shows the product; the closed screen disposes its scene. Its help button walks
 * through the step-by-step help.
 */
@RunWith(RobolectricTestRunner.class)
public class VisualizationJobTest {
    /**
     * The rule wraps each test with the catalogue server that the datasheet and the 3D screen load
     * from.
     */
    @Rule public final CatalogServerRule server = new CatalogServerRule();
    /**
     * Holds the edited copies of the catalogue data; JUnit deletes it after each test, so each
     * edit stays within one test.
     */
    @Rule public final TemporaryFolder folder = new TemporaryFolder();

    /** Opens the sofa's datasheet, clicks its 3D button and opens the 3D screen that it starts. */
    static ActivityController<VisualizationActivityPortrait> openIn3d() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Product id 1 is the sofa, whose reference SOFA-01 the first test checks.
        CatalogActivity datasheet = StartApp.openDatasheet(app, 1L);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        StartApp.waitAndClick(datasheet.getWindow().getDecorView(), app.getString(R.string.display_in_3d));
        // The click starts the next activity asynchronously, so the queue is polled for at most 60
        // s rather than read at once.
        CatalogServerRule.runUntil(() -> shadowOf(datasheet).peekNextStartedActivity() != null, 60_000);
        Intent intent = shadowOf(datasheet).getNextStartedActivity();
        assertEquals(VisualizationActivityPortrait.class.getName(), intent.getComponent().getClassName());
        // setup runs create, start and resume; the controller is returned rather than the
        // activity, so callers can drive pause, stop and destroy themselves.
        ActivityController<VisualizationActivityPortrait> screen = Robolectric.buildActivity(VisualizationActivityPortrait.class, intent).setup();
        // One idle runs the work that the resumed screen posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    @Test
    public void datasheetOpensTheSceneWithItsEditorAndCommands() throws Exception {
        // Comparing against this value below stops a leftover instance from passing the wait for a
        // new one.
        CommandFactory earlier = CommandFactory.instance; // a static: a 3D screen of an earlier test may have left one
        ActivityController<VisualizationActivityPortrait> screen = openIn3d();
        VisualizationActivityPortrait activity = screen.get();
        Fragment main = activity.getSupportFragmentManager().findFragmentByTag("MainVisualizationFragmentTag");
        assertNotNull(main);
        // The scene fragment sits in the main fragment's child manager, not in the activity's.
        Fragment scene = main.getChildFragmentManager().findFragmentById(R.id.fragment_visualization_3d);
        assertTrue(scene instanceof ArVisualizationFragment);
        assertTrue(((ArVisualizationFragment) scene).getStarted());
        // the scene's listener runs on the headless renderer: it builds the editor screen and its command queue
        CatalogServerRule.runUntil(() -> CommandFactory.instance != null && CommandFactory.instance != earlier, 60_000);
        // the product goes into the scene and becomes its current state
        ConfiguratorController configurator = (ConfiguratorController) AppController.getApiClient();
        Screen3d.waitForLoad();
        // The first configuration of the current project must be the sofa opened in openIn3d.
        assertEquals("SOFA-01", configurator.getSceneController().getCurrentState().getProject().allConfigurations().get(0).furniture().reference());

        TalrerelButtonContainer buttons = activity.findViewById(R.id.fragment_visualization_controls);
        // Every Position value must map to a button layout that reports that same position.
        for (Position edge : Position.values()) {
            assertEquals(edge, buttons.findButtonLayout(edge).getPosition());
        }

        // closed, the screen disposes its scene on the renderer, down to the scene's component world
        screen.pause().stop().destroy();
        // Disposal runs on the renderer, so destroy returns before EditorScene.instance is
        // cleared, and the test waits for that.
        CatalogServerRule.runUntil(() -> EditorScene.instance == null, 60_000);
    }

    /** A pause and a resume of the 3D screen, as a dialog over it makes, leave its configurator active. */
    @Test
    public void configuratorStaysActiveThroughAPauseAndResume() throws Exception {
        ActivityController<VisualizationActivityPortrait> screen = openIn3d();
        // The finally block closes the screen even when an assertion fails, so a failed test
        // leaves no live scene or configurator for the next one.
        try {
            ConfiguratorController configurator = (ConfiguratorController) AppController.getApiClient();
            Screen3d.waitForLoad();
            assertTrue(configurator.isActive());
            screen.pause().resume();
            // Without the settle, work posted by the resume could still be pending when isActive
            // is read.
            StartApp.settle();
            assertTrue("the configurator stopped with the pause", configurator.isActive());
        } finally {
            screen.pause().stop().destroy();
            StartApp.settle();
        }
    }

    /** The help button shows the step-by-step help; each next shows the following step, the last one's button closes it. */
    @Test
    public void helpButtonWalksThroughTheStepsToTheirClose() throws Exception {
        ActivityController<VisualizationActivityPortrait> screen = openIn3d();
        try {
            VisualizationActivityPortrait activity = screen.get();
            Screen3d.waitForLoad();
            activity.findViewById(R.id.fragment_visualization_help).performClick();
            StartApp.settle();
            View bubble = activity.findViewById(R.id.fragment_visualization_step_help);
            TextView progress = activity.findViewById(R.id.fragment_visualization_step_help_progress_title);
            TextView next = activity.findViewById(R.id.fragment_visualization_step_help_next);
            assertEquals(View.VISIBLE, bubble.getVisibility());
            // "Step 1/n" to "Step n/n": the button steps point at the buttons laid out on the screen's edges
            int count = Integer.parseInt(progress.getText().toString().replaceAll(".*/", ""));
            // At least three steps are required, so that the loop below checks at least two next
            // steps before the last one.
            assertTrue(count > 2);
            // For a count of 4, the loop checks steps 1 to 3 and clicks next three times, leaving
            // step 4, whose button reads close.
            for (int i = 1; i < count; i++) {
                assertEquals(activity.getString(R.string.step) + " " + i + "/" + count, progress.getText().toString());
                assertEquals(activity.getString(R.string.next), next.getText().toString());
                next.performClick();
                StartApp.settle();
            }
            assertEquals(activity.getString(R.string.step) + " " + count + "/" + count, progress.getText().toString());
            assertEquals(activity.getString(R.string.close), next.getText().toString());
            next.performClick();
            StartApp.settle();
            assertEquals(View.GONE, bubble.getVisibility());
        } finally {
            screen.pause().stop().destroy();
            StartApp.settle();
        }
    }

    /** The help's second step, which points at a button, shows its bubble at its size on the screen. */
    @Test
    public void buttonStepShowsItsBubbleOnTheScreen() throws Exception {
        ActivityController<VisualizationActivityPortrait> screen = openIn3d();
        try {
            VisualizationActivityPortrait activity = screen.get();
            Screen3d.waitForLoad();
            activity.findViewById(R.id.fragment_visualization_help).performClick();
            StartApp.settle();
            activity.findViewById(R.id.fragment_visualization_step_help_next).performClick();
            StartApp.settle();
            View buttons = activity.findViewById(R.id.fragment_visualization_controls);
            View bubble = activity.findViewById(R.id.fragment_visualization_step_help);
            // The Rect is built from the bubble's layout bounds, which are relative to its parent.
            Rect box = new Rect(bubble.getLeft(), bubble.getTop(), bubble.getRight(), bubble.getBottom());
            assertEquals(activity.getResources().getDimensionPixelOffset(R.dimen.visualization_step_by_step_help_width), box.width());
            // The message is built before intersect runs, so it shows the bubble's own bounds;
            // intersect then shrinks box to its overlap with the controls' area taken from (0, 0),
            // and returns false only when they do not overlap.
            assertTrue(box + " is off the screen", box.intersect(0, 0, buttons.getWidth(), buttons.getHeight()));
        } finally {
            screen.pause().stop().destroy();
            StartApp.settle();
        }
    }

    /**
     * The cart button's recap and the project button's menu open below the top bar, with the edge buttons slid off the
     * screen; their close button brings the buttons back.
     */
    @Test
    public void fullScreenToolboxesOpenBelowTheTopBarWithTheButtonsSlidOut() throws Exception {
        ActivityController<VisualizationActivityPortrait> screen = openIn3d();
        try {
            VisualizationActivityPortrait activity = screen.get();
            ConfiguratorController configurator = (ConfiguratorController) AppController.getApiClient();
            Screen3d.waitForLoad();
            StartApp.settle();
            Fragment main = activity.getSupportFragmentManager().findFragmentByTag("MainVisualizationFragmentTag");
            View topBar = activity.findViewById(R.id.fragment_visualization_topbar);
            // Each row pairs an action sent to the configurator with the tag of the fragment that
            // this action adds to the main fragment's child manager.
            Object[][] toolboxes = {{ActionListener.Action.CART, "tooladdtocart_fragment_tag"},
                    {ActionListener.Action.PROJECT_EDIT, "tool_project_menu_fragment_tag"}};
            for (Object[] toolbox : toolboxes) {
                // At the start of the second pass, this also checks that closing the first toolbox
                // brought the buttons back.
                assertTrue("the buttons are not shown", shownButtons(activity) > 0);
                configurator.onAction((ActionListener.Action) toolbox[0]);
                // The fragment is added asynchronously, so its tag is polled for up to 60 s.
                CatalogServerRule.runUntil(() -> main.getChildFragmentManager().findFragmentByTag((String) toolbox[1]) != null, 60_000);
                StartApp.settle();
                View panel = main.getChildFragmentManager().findFragmentByTag((String) toolbox[1]).requireView();
                assertEquals(toolbox[0] + ": buttons left on the screen", 0, shownButtons(activity));
                int[] panelAt = new int[2], barAt = new int[2];
                panel.getLocationInWindow(panelAt);
                topBar.getLocationInWindow(barAt);
                // Both positions are window coordinates, and the panel's top must be at or below
                // the bar's bottom edge; a bar at y 0 that is 150 px high needs the panel at y 150
                // or lower.
                assertTrue(toolbox[0] + " opens under the top bar", panelAt[1] >= barAt[1] + topBar.getHeight());
                // The close button sits inside the panel, so each toolbox is closed through its
                // own view.
                panel.findViewById(R.id.fragment_configurator_close_title_button).performClick();
                StartApp.settle();
            }
            assertTrue("the buttons are not back", shownButtons(activity) > 0);
        } finally {
            screen.pause().stop().destroy();
            StartApp.settle();
        }
    }

    /** The edge buttons' texts that show on the screen, laid out at 1080x1920. */
    private static int shownButtons(VisualizationActivityPortrait activity) {
        // Laying the whole window out at a fixed 1080x1920 gives the positions read below defined
        // values that match the bounds the count checks.
        StartApp.layOut(activity.getWindow().getDecorView(), 1080, 1920);
        int shown = 0;
        int[] at = new int[2];
        for (TextView text : StartApp.viewsOf(activity.findViewById(R.id.fragment_visualization_controls), TextView.class)) {
            text.getLocationInWindow(at); // with the layouts' translations
            // A text counts only when it is visible, not empty, and its window rectangle overlaps
            // the 1080x1920 screen. A text at x 1100 lies past the right edge, and one at x -300
            // with width 200 ends at -100, left of the screen; both are skipped.
            if (text.isShown() && text.length() > 0 && at[0] < 1080 && at[0] + text.getWidth() > 0 && at[1] < 1920 && at[1] + text.getHeight() > 0) shown++;
        }
        return shown;
    }

    /**
     * A catalogue whose company shows its products in AR, on this device, whose launcher finds that ARCore is not
     * supported: the datasheet's button reads "display in 3D" (not "see at home") and opens the 3D screen in the viewer.
     */
    @Test
    public void arAskedForOpensTheViewerWhereArcoreIsNotSupported() throws Exception {
        Path data = folder.getRoot().toPath();
        // The server is given a copy, so the edit never touches the shared catalogue data used by
        // other tests.
        FileUtils.copyDirectory(CatalogServerRule.DATA.toFile(), data.toFile());
        Path companies = data.resolve("companies.json");
        // Every company set to the viewer mode is switched to AR, and the assertion below fails if
        // the file held no such text to replace.
        String asked = Files.readString(companies).replace("\"visualization_mode\":\"viewer\"", "\"visualization_mode\":\"ar\"");
        assertTrue(asked.contains("\"ar\""));
        Files.writeString(companies, asked);
        // From here on, the catalogue server serves the edited copy.
        CatalogServerRule.serve(data);
        Application app = RuntimeEnvironment.getApplication();
        StartApp.bindAppServices(app);
        // Built from the package's launch intent, so the app opens as it would from the launcher.
        ActivityController<SplashScreenActivity> splash = Robolectric.buildActivity(SplashScreenActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        // the launcher's opening asks ARCore, which reports no support here
        CatalogServerRule.runUntil(() -> AppPreferences.INSTANCE.getPreferences().contains("IS_AR_CORE_AVAILABLE"), 60_000);
        // The wait above polls for the key's presence rather than its value, because the stored
        // value is false here.
        assertFalse(AppPreferences.INSTANCE.getBoolean(app, "IS_AR_CORE_AVAILABLE"));
        // The model-side static must agree with the stored answer.
        assertFalse(ModelConfiguration.isARAvailable);
        splash.pause().stop().destroy();

        ActivityController<VisualizationActivityPortrait> screen = openIn3d();
        try {
            ConfiguratorController configurator = (ConfiguratorController) AppController.getApiClient();
            Screen3d.waitForLoad();
            // Although the company asks for AR, the scene runs in the viewer mode.
            assertEquals(Mode3d.VIEWER, configurator.getSceneController().getMode3d());
        } finally {
            screen.pause().stop().destroy();
            StartApp.settle();
        }
    }

    /**
     * The sofa's bm3 archive written with folder entries, as many archivers write it (a folder "notes/" and a file in it):
     * the product loads and shows in the scene.
     */
    @Test
    public void aModelArchiveWithAFolderEntryShowsItsProduct() throws Exception {
        // The added entries come before the sofa's own: first the folder entry notes/ with no
        // data, then a file inside it, then a copy of every original entry under the same name.
        sofaArchiveShowsItsProduct((zip, out) -> {
            out.putNextEntry(new ZipEntry("notes/"));
            out.putNextEntry(new ZipEntry("notes/readme.txt"));
            out.write("sofa".getBytes());
            // Entries are copied by name and content only, so each one is rewritten with the
            // output stream's default settings rather than its stored ones.
            for (ZipEntry entry : java.util.Collections.list(zip.entries())) {
                out.putNextEntry(new ZipEntry(entry.getName()));
                out.write(zip.getInputStream(entry).readAllBytes());
            }
        });
    }

    /**
     * The sofa's model with more than 32767 vertices (its vertices repeated) in two index buffers, the second reaching
     * indices 32766 to 32768: the scene cuts each part into pieces that short indices address, and the product shows.
     */
    @Test
    public void aModelOfMoreThan32767VerticesInTwoPartsShowsItsProduct() throws Exception {
        // 32769 vertices of 32 bytes each take 1048608 bytes; 32769 is two past 32767, the largest
        // index a signed short can hold.
        int vertexBytes = 32769 * 32;
        sofaArchiveShowsItsProduct((zip, out) -> {
            byte[] bin = zip.getInputStream(zip.getEntry("model.bin")).readAllBytes();
            // The new model.bin holds the vertices, then the original 72-byte index buffer, then a
            // 12-byte second index buffer, which is 84 bytes after the vertices.
            ByteBuffer big = ByteBuffer.allocate(vertexBytes + 84).order(ByteOrder.LITTLE_ENDIAN);
            // Vertex v copies original vertex v % 24, 32 bytes from offset v % 24 * 32; vertex 25,
            // for example, repeats vertex 1 from byte 32.
            for (int v = 0; v < 32769; v++) big.put(bin, v % 24 * 32, 32);
            // The original index buffer sits at offset 768, just after 24 vertices of 32 bytes,
            // and is 72 bytes long.
            big.put(bin, 768, 72);
            // Six indices make two triangles; 32768 does not fit a signed short and is written as
            // its low 16 bits, which an unsigned short reads back as 32768.
            for (int index : new int[] {32766, 32767, 32768, 0, 1, 2}) big.putShort((short) index);
            // The JSON edits move the first index buffer after the enlarged vertices, grow the
            // vertex buffer's size from 768, list ib1 beside ib0, and declare ib1 at offset
            // vertexBytes + 72 with 12 bytes of unsigned shorts. Each replace leaves the text
            // unchanged if it finds no match.
            String json = new String(zip.getInputStream(zip.getEntry("model.json")).readAllBytes())
                    .replace("\"offset\":768,\"size\":72", "\"offset\":" + vertexBytes + ",\"size\":72")
                    .replace("\"size\":768}", "\"size\":" + vertexBytes + "}")
                    .replace("[\"ib0\"]", "[\"ib0\",\"ib1\"]")
                    .replace("\"indexBuffers\":{", "\"indexBuffers\":{\"ib1\":{\"type\":\"triangleList\",\"offset\":" + (vertexBytes + 72)
                            + ",\"size\":12,\"format\":\"UNSIGNED_SHORT\"},");
            for (ZipEntry entry : java.util.Collections.list(zip.entries())) {
                out.putNextEntry(new ZipEntry(entry.getName()));
                // Only model.bin and model.json are replaced; every other entry is copied
                // unchanged.
                out.write(entry.getName().equals("model.bin") ? big.array() : entry.getName().equals("model.json") ? json.getBytes()
                        : zip.getInputStream(entry).readAllBytes());
            }
        });
    }

    /** Writes the sofa's bm3 archive again through {@code rewrite}, serves it and waits for the product in the 3D scene. */
    private void sofaArchiveShowsItsProduct(ArchiveRewrite rewrite) throws Exception {
        Path data = folder.getRoot().toPath();
        FileUtils.copyDirectory(CatalogServerRule.DATA.toFile(), data.toFile());
        Path bm3 = data.resolve("files/models/sofa.bm3");
        // The rewrite goes to a separate file because the original is still open for reading as a
        // zip.
        Path rewritten = data.resolve("sofa.bm3");
        // Closing both streams at the end of this block writes the output archive's central
        // directory before the file is moved.
        try (ZipFile zip = new ZipFile(bm3.toFile()); ZipOutputStream out = new ZipOutputStream(new FileOutputStream(rewritten.toFile()))) {
            rewrite.write(zip, out);
        }
        Files.move(rewritten, bm3, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        Path documents = data.resolve("documents.json");
        // The catalogue lists the model's file size, so the recorded 852 is swapped for the new
        // archive's size to keep the listed size in step with the served file.
        Files.writeString(documents, Files.readString(documents).replace("files/models/sofa.bm3\",\"file_size\":852",
                "files/models/sofa.bm3\",\"file_size\":" + Files.size(bm3)));
        CatalogServerRule.serve(data);

        ActivityController<VisualizationActivityPortrait> screen = openIn3d();
        try {
            Screen3d.waitForLoad();
            // The product counts as shown once the scene holds exactly one placed object and the
            // root command has no pending commands left.
            CatalogServerRule.runUntil(() -> CommandFactory.instance.project.scene.placedObjects.size == 1
                    && CommandFactory.instance.rootCommand.pending.isEmpty(), 60_000);
        } finally {
            screen.pause().stop().destroy();
            StartApp.settle();
        }
    }

    /**
     * A functional interface whose method may throw checked exceptions, because both rewrites
     * throw IOException from zip reads and writes, which BiConsumer would not allow.
     */
    private interface ArchiveRewrite {
        void write(ZipFile zip, ZipOutputStream out) throws Exception;
    }
}
