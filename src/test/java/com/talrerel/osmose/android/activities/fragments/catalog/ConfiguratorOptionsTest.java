package com.talrerel.osmose.android.activities.fragments.catalog;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.View;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import app.controller2.AppController;
import app.data.cached.DataLayerManager;
import app.datalayer.cached.OptionItemLinker;
import app.view.ActionListener;
import com.talrerel.osmose.android.CatalogServerRule;
import com.talrerel.osmose.android.Screen3d;
import com.talrerel.osmose.android.StartApp;
import com.talrerel.osmose.android.activities.VisualizationActivityPortrait;
import com.talrerel.osmose.android.activities.fragments.visualization.choosers.Chooser_Container;
import com.talrerel.osmose.android.jcbordelet.R;
import com.talrerel.osmose.core.model.objects.server.Shade;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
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
 * J5: a product whose dressing sorts its shades in sub-categories, one of them priced by a price configuration: the XL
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

    private String topPrice() {
        return ((TextView) screen.get().findViewById(R.id.fragment_visualization_top_price)).getText().toString();
    }

    /** The shades chooser opened on the XL sofa's cover, once it lists the zone's shade sub-categories. */
    private Chooser_Container openTheShadesChooser() throws Exception {
        AppController.getApiClient().onAction(ActionListener.Action.CONFIGURE_SHADES);
        Fragment main = screen.get().getSupportFragmentManager().findFragmentByTag("MainVisualizationFragmentTag");
        CatalogServerRule.runUntil(() -> main.getChildFragmentManager().findFragmentByTag("DorraRenFragmentTag") != null, 60_000);
        Chooser_Container chooser = (Chooser_Container) main.getChildFragmentManager().findFragmentByTag("DorraRenFragmentTag");
        View decor = screen.get().getWindow().getDecorView();
        CatalogServerRule.runUntil(() -> { StartApp.layOut(decor, 1080, 1920); return StartApp.texts(chooser.requireView()).equals(Arrays.asList("Fabrics/Linens", "Fabrics/Velvets")); }, 60_000);
        return chooser;
    }

    /** The shades of the sub-category clicked in the chooser, once it lists them with their prices. */
    private List<String> shadesOf(Chooser_Container chooser, String subCategory, String shade) throws Exception {
        View decor = screen.get().getWindow().getDecorView();
        StartApp.clickText(chooser.requireView(), subCategory);
        CatalogServerRule.runUntil(() -> { StartApp.layOut(decor, 1080, 1920); return StartApp.texts(chooser.requireView()).contains(shade); }, 60_000);
        return StartApp.texts(chooser.requireView());
    }

    /**
     * The shades chooser lists the zone's shade sub-categories (Linens, Velvets, under Fabrics, titled with their
     * parents); a sub-category lists its shades, the red velvet at the price its price configuration gives (its price,
     * 10, as a percentage of the sofa's 1099, kept at the whole prices' scale: 110), which the sofa's price takes once it
     * is picked.
     */
    @Test
    public void theShadesChooserListsTheSubCategoriesAndThePriceFollowsThePriceConfiguration() throws Exception {
        Chooser_Container chooser = openTheShadesChooser();
        assertEquals(Arrays.asList("Red velvet", "EUR 110"), shadesOf(chooser, "Fabrics/Velvets", "Red velvet"));
        StartApp.clickText(chooser.requireView(), "Red velvet");
        CatalogServerRule.runUntil(() -> AppController.getApiClient().currentState().getSingleConfiguration().shades().values()
                .stream().anyMatch(shade -> shade.id() == 5), 60_000);
        CatalogServerRule.runUntil(() -> topPrice().equals("EUR 1209"), 60_000);
    }

    /**
     * An option (stubs/server/data: options, option_items) linked to the beige linen on the XL sofa gives that shade its
     * price in the chooser's Linens (its own price is 0, so it showed none).
     */
    @Test
    public void aShadesOptionGivesItsPriceInTheChooser() throws Exception {
        assertEquals(Arrays.asList("Beige linen", "EUR 25"), shadesOf(openTheShadesChooser(), "Fabrics/Linens", "Beige linen"));
    }

    /**
     * Option items 2 and 3 (stubs/server/data: option_items) name the beige linen, the first also the velvets' category:
     * linked in one batch, the red velvet (of that category) gets item 2 only, the beige linen all three.
     */
    @Test
    public void aRowNamingAReferenceAndACategoryLeavesTheReferencesOtherRowsToItsShades() {
        Shade beige = shadeOnTheSofa("SH-BEIGE", null), red = shadeOnTheSofa("SH-RED", "VELVETS");
        DataLayerManager.Companion.getInstance().getOptionItems().linkOptionItems(OptionItemLinker.LinkType.SHADE, Arrays.asList(beige, red));
        assertEquals(Set.of(1L, 2L, 3L), beige.optionItemIds());
        assertEquals(Set.of(2L), red.optionItemIds());
    }

    private Shade shadeOnTheSofa(String reference, String categories) {
        Shade.ShadeTempData data = new Shade.ShadeTempData();
        data.initAsEmpty();
        data.reference = reference;
        data.categoriesAsString = categories;
        Shade shade = new Shade(data);
        shade.linkTo(AppController.getApiClient().currentState().getSingleConfiguration());
        return shade;
    }
}
