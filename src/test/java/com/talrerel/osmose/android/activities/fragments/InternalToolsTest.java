/*
 * Exercises the internal tools' overlay on the 3D screen with
 * ModelConfiguration.isScreenshotGenerator set. The overlay is opened by sending
 * RALRALIX_TOOLS_OPENING to the API client and is then found by the fragment tag
 * RalralixFragmentTag. Each tool's button runs a script whose results are files in the downloads
 * or screenshots directories. The test polls for those files with CatalogServerRule.runUntil and
 * compares their text. The flag is static and so is shared between tests; it is reset after each
 * one, and the Screen3d.Shown rule holds the app and the screen each test opens.
 */
package com.talrerel.osmose.android.activities.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import app.configuration.ConfigPointView;
import app.controller2.AppController;
import app.view.ActionListener;
import com.talrerel.osmose.android.CatalogServerRule;
import com.talrerel.osmose.android.Screen3d;
import com.talrerel.osmose.android.StartApp;
import com.talrerel.osmose.android.jcbordelet.R;
import com.talrerel.osmose.core.model.application.Model;
import com.talrerel.osmose.core.model.configuration.ModelConfiguration;
import com.talrerel.osmose.core.model.enums.application.ExternalDirectoryType;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J22: the internal tools' overlay over the 3D screen, in the screenshot-generator configuration. */
@RunWith(RobolectricTestRunner.class)
public class InternalToolsTest {
    /**
     * Holds the application and the screen; each test stores the screen it opens in the rule's
     * screen field.
     */
    @Rule public final Screen3d.Shown shown = new Screen3d.Shown();

    @After
    public void leaveTheScreenshotGenerator() {
        // The flag is static, so without this reset a test that set it would leave every later
        // test in the same run in the screenshot-generator configuration.
        ModelConfiguration.isScreenshotGenerator = false;
    }

    /**
     * Returns the file's text as UTF-8, or an empty string if it cannot be read (for example
     * before it exists), so the polling conditions below never throw.
     */
    private static String read(File file) {
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return "";
        }
    }

    /**
     * The tools' button (ConfiguratorMenu.ButtonKey.RALRALIX_TOOLS, in the white page menu where use_screenshot_generation
     * is set: not in this flavour, so the test sends its action as the button would) opens the tools' overlay over the 3D
     * screen; its report of every product's possibilities (each product's configurations merged into its own report) is written to
     * the downloads under one header, and its close button closes it.
     */
    @Test
    public void theToolsButtonOpensTheOverlayWhosePossibilitiesReportListsEachProductsOptions() throws Exception {
        // Set before the screen is opened, so the screen is built in the screenshot-generator
        // configuration.
        ModelConfiguration.isScreenshotGenerator = true;
        // Grants external-storage writing so the scripts can write their reports, screenshots and
        // exports.
        shadowOf(shown.app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shown.screen = Screen3d.open(Screen3d.projectOf(1));
        FragmentManager fm = shown.screen.get().getSupportFragmentManager();
        // The overlay appears asynchronously after the action, hence the wait on its tag that
        // follows.
        AppController.getApiClient().onAction(ActionListener.Action.RALRALIX_TOOLS_OPENING);
        CatalogServerRule.runUntil(() -> fm.findFragmentByTag("RalralixFragmentTag") != null, 60_000);
        assertEquals(ConfigPointView.ToolboxMode.RALRALIX_TOOLS, AppController.getApiClient().configPointController().getToolboxMode());
        Fragment tools = fm.findFragmentByTag("RalralixFragmentTag");
        // its report of every product's possibilities lists each product's options, one line each, under one header
        tools.requireView().findViewById(R.id.ralralix_report_possibilities_all).performClick();
        File report = new File(Model.files().externalFileFor(ExternalDirectoryType.DOWNLOADS, "TalrerelScript Report.txt"));
        File errors = new File(Model.files().externalFileFor(ExternalDirectoryType.DOWNLOADS, "TalrerelScript Error Report.txt"));
        // the error report is written as the script ends, just before the report is closed
        CatalogServerRule.runUntil(() -> errors.exists() && read(report).split("\n").length == 5, 60_000);
        assertEquals("No error occured during script : Create a report about possibilities", read(errors));
        // The rows are grouped by product, SOFA-02 (id 4) before SOFA-01 (id 1), each with its
        // accessory at the seat and its shade at mat0.
        assertEquals("\"opt_type\",\"furniture_reference\",\"furniture_id\",\"location\"\n"
                + "\"accessory\",\"SOFA-02\",\"4\",\"seat\"\n\"shade\",\"SOFA-02\",\"4\",\"mat0\"\n"
                + "\"accessory\",\"SOFA-01\",\"1\",\"seat\"\n\"shade\",\"SOFA-01\",\"1\",\"mat0\"\n", read(report));

        // its close button closes it
        tools.requireView().findViewById(R.id.ralralix_tools_close).performClick();
        // The close is asynchronous too; once the fragment is gone the toolbox mode is back to
        // NO_TOOLBOX.
        CatalogServerRule.runUntil(() -> fm.findFragmentByTag("RalralixFragmentTag") == null, 60_000);
        assertEquals(ConfigPointView.ToolboxMode.NO_TOOLBOX, AppController.getApiClient().configPointController().getToolboxMode());
    }

    /** Clicks a tool's button and waits for its script's error report, written as the script ends. */
    private static String runScript(Fragment tools, int button) throws InterruptedException {
        File errors = new File(Model.files().externalFileFor(ExternalDirectoryType.DOWNLOADS, "TalrerelScript Error Report.txt"));
        // Any error report left by an earlier script is deleted first, so the wait ends on this
        // script's report and not on a stale one.
        errors.delete();
        tools.requireView().findViewById(button).performClick();
        // Returns the error report's text, which reads "No error occured during script : "
        // followed by the script's name when it succeeded.
        CatalogServerRule.runUntil(errors::exists, 60_000);
        return read(errors);
    }

    /**
     * The scripts from the script file (enabled where the general downloads hold script.json) run on its batches' products; the
     * screenshot of the current product is written to the screenshots in this flavour's screenshot options (no dimensions); the
     * export of the current product copies its models into a folder of the downloads, with the file naming its reference.
     */
    @Test
    public void theScriptFileTheScreenshotAndTheExportButtonsRunTheirScripts() throws Exception {
        ModelConfiguration.isScreenshotGenerator = true;
        shadowOf(shown.app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File script = new File(Model.files().externalFileFor(ExternalDirectoryType.DOWNLOADS_GENERAL, "script.json"));
        // The general downloads directory may not exist yet.
        script.getParentFile().mkdirs();
        // The file names the report_possibilities script and a single batch limited to SOFA-02.
        Files.write(script.toPath(), ("{\"script\":\"report_possibilities\",\"batches\":[{\"products_to_include\":[\"SOFA-02\"]}]}")
                .getBytes(StandardCharsets.UTF_8));
        shown.screen = Screen3d.open(Screen3d.projectOf(1));
        FragmentManager fm = shown.screen.get().getSupportFragmentManager();
        AppController.getApiClient().onAction(ActionListener.Action.RALRALIX_TOOLS_OPENING);
        CatalogServerRule.runUntil(() -> fm.findFragmentByTag("RalralixFragmentTag") != null, 60_000);
        Fragment tools = fm.findFragmentByTag("RalralixFragmentTag");
        // Enabled because script.json was written before the overlay opened.
        assertTrue(tools.requireView().findViewById(R.id.ralralix_tools_from_file).isEnabled());

        // Only the batch's product appears in the report: the header and SOFA-02's two rows,
        // unlike the all-products report.
        assertEquals("No error occured during script : Create a report about possibilities", runScript(tools, R.id.ralralix_tools_from_file));
        File report = new File(Model.files().externalFileFor(ExternalDirectoryType.DOWNLOADS, "TalrerelScript Report.txt"));
        assertEquals("\"opt_type\",\"furniture_reference\",\"furniture_id\",\"location\"\n"
                + "\"accessory\",\"SOFA-02\",\"4\",\"seat\"\n\"shade\",\"SOFA-02\",\"4\",\"mat0\"\n", read(report));

        assertEquals("No error occured during script : Take a screenshot of furnitures", runScript(tools, R.id.ralralix_photo_furniture_current));
        File screenshots = new File(Model.files().externalDirectoryFor(ExternalDirectoryType.SCREENSHOTS));
        // The screenshot is named by the current product's reference and id, SOFA-01 and 1.
        assertTrue(new File(screenshots, "SOFA-01_1").exists());

        // the screenshot's script reloaded the product: the tools are opened again
        if (fm.findFragmentByTag("RalralixFragmentTag") == null) {
            AppController.getApiClient().onAction(ActionListener.Action.RALRALIX_TOOLS_OPENING);
            CatalogServerRule.runUntil(() -> fm.findFragmentByTag("RalralixFragmentTag") != null, 60_000);
        }
        tools = fm.findFragmentByTag("RalralixFragmentTag");
        assertEquals("No error occured during script : Export configurations", runScript(tools, R.id.ralralix_export_models_current));
        // The export folder is named after the current product's reference.
        File export = new File(Model.files().externalFileFor(ExternalDirectoryType.DOWNLOADS, "SOFA-01"));
        assertTrue(new File(export, "sofa.bm3").exists());
        // A file whose name carries the structure's item reference, STR-SOFA, holds that reference
        // as a single line.
        assertEquals("item_reference : STR-SOFA\n", read(new File(export, "__STR-SOFA.txt")));
    }
}
