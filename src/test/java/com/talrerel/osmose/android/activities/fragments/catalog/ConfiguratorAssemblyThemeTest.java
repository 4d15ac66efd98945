/*
 * Checks that a product whose assembly has a default theme loads with that theme and its
 * accessory. The test copies the served data into a temporary folder and points SOFA-02 at
 * assembly 25 there. It then serves that copy, downloads the catalogue from it and opens the
 * product through its door count screen. Finally it reads the configurator's current single
 * configuration.
 */
package com.talrerel.osmose.android.activities.fragments.catalog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import app.controller2.AppController;
import com.talrerel.osmose.android.CatalogServerRule;
import com.talrerel.osmose.android.Screen3d;
import com.talrerel.osmose.android.StartApp;
import com.talrerel.osmose.android.activities.VisualizationActivityPortrait;
import com.talrerel.osmose.core.model.objects.runtime.Configuration;
import java.nio.file.Files;
import java.nio.file.Path;
import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * J5: a product whose assembly has a default theme (stubs/server/data: assembly 25, whose default cushion theme puts the
 * cushion on the seat; the served copy points the XL sofa at it, as the sofas' prices and choosers are checked elsewhere).
 */
@RunWith(RobolectricTestRunner.class)
public class ConfiguratorAssemblyThemeTest {
    @Rule public final CatalogServerRule server = new CatalogServerRule();
    @Rule public final TemporaryFolder folder = new TemporaryFolder();
    /**
     * Null until the test opens the screen; the after method closes it only when it was set, so a
     * failure before opening leaves nothing to close.
     */
    private ActivityController<VisualizationActivityPortrait> screen;

    @After
    public void closeTheScreen() throws Exception {
        if (screen != null) Screen3d.close(screen);
    }

    /** The XL sofa opens in the 3D screen with its assembly's default theme and that theme's cushion on its seat. */
    @Test
    public void aProductLoadsWithItsDefaultAssemblyThemesAccessory() throws Exception {
        Path data = folder.getRoot().toPath();
        FileUtils.copyDirectory(CatalogServerRule.DATA.toFile(), data.toFile());
        Path furnitures = data.resolve("furnitures.json");
        String rows = Files.readString(furnitures);
        // Only the first accessorization_assembly_id found at or after SOFA-02's reference is
        // changed from 1 to 25, so earlier rows keep their assembly; this holds as long as that
        // key follows the reference inside SOFA-02's own row.
        int xl = rows.indexOf("\"reference\":\"SOFA-02\"");
        Files.writeString(furnitures, rows.substring(0, xl) + rows.substring(xl).replaceFirst(
                "\"accessorization_assembly_id\":1", "\"accessorization_assembly_id\":25"));
        // The edited copy is served before the download, so the catalogue comes from it.
        CatalogServerRule.serve(data);
        Application application = StartApp.downloadCatalogue();
        // Furniture 4 is SOFA-02, the row edited above.
        screen = ConfiguratorOpeningTest.showIn3d(application, 4);

        Configuration shown = AppController.getApiClient().currentState().getSingleConfiguration();
        assertNotNull("no assembly theme", shown.assemblyThemeInstance().theme());
        assertEquals(25L, shown.assemblyThemeInstance().theme().id());
        // Accessory 1 is the cushion, which is there only because the theme put it on the seat.
        assertTrue("no cushion in " + shown.accessories().values(),
                shown.accessories().values().stream().anyMatch(accessory -> accessory.id() == 1));
    }
}
