package com.talrerel.osmose.android.activities.fragments.catalog;


import android.app.Application;
import android.view.View;
import androidx.fragment.app.Fragment;
import app.controller2.AppController;
import app.view.ActionListener;
import com.talrerel.osmose.android.CatalogServerRule;
import com.talrerel.osmose.android.Screen3d;
import com.talrerel.osmose.android.StartApp;
import com.talrerel.osmose.android.activities.VisualizationActivityPortrait;
import com.talrerel.osmose.android.activities.fragments.visualization.choosers.Chooser_Container;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * J5: a product whose dressing sorts its shades in sub-categories: the XL
 * sofa, given the made-up catalogue's second dressing (stubs/server/data: dressing 2; the served copy points the XL sofa
 * at it, as the first sofa's chooser and prices are checked elsewhere).
 */
@RunWith(RobolectricTestRunner.class)
public class ConfiguratorOptionsTest {
    @Rule public final CatalogServerRule server = new CatalogServerRule();
    @Rule public final TemporaryFolder folder = new TemporaryFolder();
    private ActivityController<VisualizationActivityPortrait> screen;

    @Before
    public void showTheXlSofa() throws Exception {
        Path data = folder.getRoot().toPath();
        FileUtils.copyDirectory(CatalogServerRule.DATA.toFile(), data.toFile());
        Path furnitures = data.resolve("furnitures.json");
        String rows = Files.readString(furnitures);
        int xl = rows.indexOf("\"reference\":\"SOFA-02\"");
        Files.writeString(furnitures, rows.substring(0, xl) + rows.substring(xl).replaceFirst(
                "\"dressing_id\":1", "\"dressing_id\":2"));
        CatalogServerRule.serve(data);
        Application app = StartApp.downloadCatalogue();
        screen = ConfiguratorOpeningTest.showIn3d(app, 4);
    }

    @After
    public void closeTheScreen() throws Exception {
        Screen3d.close(screen);
    }

    /**
     * The shades chooser lists the zone's shade sub-categories (Linens, Velvets, under Fabrics, which the chooser
     * collapses: titled with their parents).
     */
    @Test
    public void theShadesChooserListsTheZonesShadeSubCategories() throws Exception {
        AppController.getApiClient().onAction(ActionListener.Action.CONFIGURE_SHADES);
        Fragment main = screen.get().getSupportFragmentManager().findFragmentByTag("MainVisualizationFragmentTag");
        CatalogServerRule.runUntil(() -> main.getChildFragmentManager().findFragmentByTag("DorraRenFragmentTag") != null, 60_000);
        Chooser_Container chooser = (Chooser_Container) main.getChildFragmentManager().findFragmentByTag("DorraRenFragmentTag");
        View decor = screen.get().getWindow().getDecorView();
        CatalogServerRule.runUntil(() -> { StartApp.layOut(decor, 1080, 1920); return StartApp.texts(chooser.requireView()).equals(Arrays.asList("Fabrics/Linens", "Fabrics/Velvets")); }, 60_000);
    }
}
