package com.talrerel.osmose.android.activities.fragments.catalog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import androidx.fragment.app.Fragment;
import app.command.CommandFactory;
import app.configuration.ConfigPoint;
import app.configuration.ConfigPointView;
import app.controller2.AppController;
import app.core.common.data.database.DatabaseModule;
import app.data.cached.DbRow;
import app.render.stencil.Representation3D;
import app.render.stencil.StencilPass;
import app.render.texture.TextureWrapper;
import app.scene.model.ModelSceneInstance;
import app.view.ActionListener;
import com.badlogic.gdx.graphics.g3d.Material;
import com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute;
import com.talrerel.osmose.android.CatalogServerRule;
import com.talrerel.osmose.android.Screen3d;
import com.talrerel.osmose.android.StartApp;
import com.talrerel.osmose.android.activities.fragments.visualization.choosers.Chooser_Container;
import com.talrerel.osmose.core.model.interfaces.parts.PartInstance;
import engine.ecs.cache.CacheSystem;
import engine.ecs.cache.ResourceCache;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import scene.model.asset.ModelAssetManager;

/** J5/J6: the choosers of a product shown in the 3D screen open on it. */
@RunWith(RobolectricTestRunner.class)
public class ConfiguratorChoosersTest {
    @Rule public final Screen3d.Shown shown = new Screen3d.Shown();
    @Rule public final TemporaryFolder folder = new TemporaryFolder();
    /** The sofa's cover (zone 1 of dressing 1, its material mat0) and seat (location 1 of assembly 1), as the configurator places parts. */
    private static final PartInstance COVER = PartInstance.from(null, new PartInstance.PartLocation(0, -1, PartInstance.PartTarget.from(List.of("mat0"))),
            new PartInstance.PartCompatibility(1, 1));
    private static final PartInstance SEAT = PartInstance.from(null, new PartInstance.PartLocation(1, -1, PartInstance.PartTarget.from(List.of("seat"))),
            new PartInstance.PartCompatibility(1, 1));

    /** The sofa shown in the 3D screen, with the chooser that the action opens (under its fragment tag). */
    private Chooser_Container openChooser(ActionListener.Action action, String tag) throws Exception {
        shown.screen = ConfiguratorOpeningTest.showIn3d(shown.app, 1);
        AppController.getApiClient().onAction(action);
        Fragment main = shown.screen.get().getSupportFragmentManager().findFragmentByTag("MainVisualizationFragmentTag");
        CatalogServerRule.runUntil(() -> main.getChildFragmentManager().findFragmentByTag(tag) != null, 60_000);
        return (Chooser_Container) main.getChildFragmentManager().findFragmentByTag(tag);
    }

    /**
     * The 3D screen's shades action (ConfiguratorMenu.ButtonKey.CONFIGURE_SHADES; this flavour keeps the button out of
     * its menus, enable_configurator_in_app_separated_configuration) opens the shades chooser on the loaded product's shade zone,
     * which lists the shades the product's dressing links to that zone, with their prices; a shade picked there is
     * applied: the configurator's state holds it once the scene has taken it, and its material file's texture is bound
     * to the cover's material (mat0) in the sofa's model.
     */
    @Test
    public void theShadesChooserListsTheZonesShadesAndAppliesThePickedOne() throws Exception {
        Chooser_Container chooser = openChooser(ActionListener.Action.CONFIGURE_SHADES, "DorraRenFragmentTag");
        assertEquals(ConfigPointView.ToolboxMode.CONFIGURATION, AppController.getApiClient().configPointController().getToolboxMode());
        ConfigPoint point = chooser.getConfigurationTarget();
        assertEquals(ConfigPoint.TargetType.TARGET_SHADES_IN_APP_CONFIG, point.getType());
        long product = AppController.getApiClient().currentState().getSingleConfiguration().instanceId();
        assertEquals(Collections.singletonList(product), point.getConfigurationIds());
        // the sofa's cover (zone 1 on its structure's model, open to the user's shades) is the chooser's target
        assertEquals(1L, point.getTarget().baseTarget.id());
        // its shades (the dressing's two fabrics for the cover, not the oak that no zone takes), once the screen is laid out
        View decor = shown.screen.get().getWindow().getDecorView();
        List<String> shades = Arrays.asList("Grey linen", "Blue velvet", "EUR 40");
        CatalogServerRule.runUntil(() -> { StartApp.layOut(decor, 1080, 1920); return StartApp.texts(chooser.requireView()).equals(shades); }, 60_000);

        StartApp.clickText(chooser.requireView(), "Blue velvet");
        CatalogServerRule.runUntil(() -> AppController.getApiClient().currentState().getSingleConfiguration().shades().values()
                .stream().anyMatch(shade -> shade.id() == 2), 60_000);
        CatalogServerRule.runUntil(() -> coverTexture().endsWith("shade2/velvet_blue_texture.png"), 60_000);
    }

    /** A shade picked after another releases the earlier one's material from the loader that loaded it. */
    @Test
    public void aShadePickedAfterAnotherReleasesTheEarlierOnesMaterial() throws Exception {
        Path data = folder.getRoot().toPath();
        FileUtils.copyDirectory(CatalogServerRule.DATA.toFile(), data.toFile());
        Path rows = data.resolve("documents.json");
        // the grey linen gets the blue velvet's material file and texture too
        Files.writeString(rows, Files.readString(rows).replaceAll(
                "\\{\"id\":(9[56]),(\"type\":\"\\w+\",\"fileable_type\":\"shade\",\"fileable_id\":)2([^{]*\\{base}[^}]*})", "$0,{\"id\":1$1,$2" + "1$3"));
        CatalogServerRule.serve(data);
        CatalogServerRule.freshDatabases();
        StartApp.downloadCatalogue();
        Chooser_Container chooser = openChooser(ActionListener.Action.CONFIGURE_SHADES, "DorraRenFragmentTag");
        View decor = shown.screen.get().getWindow().getDecorView();
        CatalogServerRule.runUntil(() -> { StartApp.layOut(decor, 1080, 1920); return StartApp.texts(chooser.requireView()).contains("Grey linen"); }, 60_000);
        StartApp.clickText(chooser.requireView(), "Grey linen");
        CatalogServerRule.runUntil(() -> coverTexture().endsWith("shade1/velvet_blue_texture.png"), 60_000);
        Representation3D model = CommandFactory.instance.project.scene.placedObjects.get(0).mainObj.getComponent(StencilPass.stencilComponentId);
        String grey = model.texturesByName.get("mat0").path;
        StartApp.clickText(chooser.requireView(), "Blue velvet");
        CatalogServerRule.runUntil(() -> coverTexture().endsWith("shade2/velvet_blue_texture.png"), 60_000);
        ResourceCache cache = model.owner.getComponent(CacheSystem.componentId);
        assertFalse(((ModelAssetManager) cache.cacheSystem.bufferCache).assets.isLoaded(grey));
    }

    /**
     * Before it carries a shade over to a product's zone, the configurator asks whether that zone takes it
     * (ConfigurationCreatorImpl.isPartAvailable): the sofa's cover, zone 1 of dressing 1, takes the blue velvet.
     */
    @Test
    public void theSofasCoverTakesTheBlueVelvet() throws Exception {
        try (DbRow available = DatabaseModule.Companion.getInstance().getConfigurationStore().shadeSearchActions().addShade(2L, null, null, COVER)) {
            assertTrue(available.moveToNext() && available.getBoolean(0));
        }
    }

    /** The same question for an accessory: the sofa's seat, location 1 of assembly 1, takes the cushion. */
    @Test
    public void theSofasSeatTakesTheCushion() throws Exception {
        try (DbRow available = DatabaseModule.Companion.getInstance().getConfigurationStore().partSearchActions().addPart(1L, null, null, SEAT)) {
            assertTrue(available.moveToNext() && available.getBoolean(0));
        }
    }

    /** An accessory whose config choices the server sends as "cushion | soft" is found on the seat by each of them. */
    @Test
    public void theSeatTakesTheCushionByEachOfItsConfigChoices() throws Exception {
        downloadWithConfigChoice("accessories", "ACC-CUSHION", "cushion | soft");
        for (String choice : List.of("cushion", "soft"))
            try (DbRow available = DatabaseModule.Companion.getInstance().getConfigurationStore().partSearchActions().addPart(null, null, choice, SEAT)) {
                assertTrue(choice, available.moveToNext() && available.getBoolean(0));
            }
    }

    /** A shade whose config choices the server sends as "velvet | blue" is found on the cover by each of them. */
    @Test
    public void theCoverTakesTheBlueVelvetByEachOfItsConfigChoices() throws Exception {
        downloadWithConfigChoice("shades", "SH-BLUE", "velvet | blue");
        for (String choice : List.of("velvet", "blue"))
            try (DbRow available = DatabaseModule.Companion.getInstance().getConfigurationStore().shadeSearchActions().addShade(null, null, choice, COVER)) {
                assertTrue(choice, available.moveToNext() && available.getBoolean(0));
            }
    }

    /** Downloads again, from a copy of the server's data whose row of the given reference has the given config choices. */
    private void downloadWithConfigChoice(String table, String reference, String configChoice) throws Exception {
        Path data = folder.getRoot().toPath();
        FileUtils.copyDirectory(CatalogServerRule.DATA.toFile(), data.toFile());
        Path rows = data.resolve(table + ".json");
        Files.writeString(rows, Files.readString(rows).replace("\"reference\":\"" + reference + "\"",
                "\"reference\":\"" + reference + "\",\"config_choice\":\"" + configChoice + "\""));
        CatalogServerRule.serve(data);
        CatalogServerRule.freshDatabases();
        StartApp.downloadCatalogue();
    }

    /** The file of the diffuse texture bound to the sofa's cover material (mat0) in the scene's model. */
    private static String coverTexture() {
        Representation3D model = CommandFactory.instance.project.scene.placedObjects.get(0).mainObj.getComponent(StencilPass.stencilComponentId);
        for (Material material : ((ModelSceneInstance) model.model).instance.materials)
            if (material.id.equals("mat0") && material.has(TextureAttribute.Diffuse))
                return String.valueOf(((TextureWrapper) ((app.material.attributes.TextureWrapper) material.get(TextureAttribute.Diffuse)).descriptor).source.path);
        return "";
    }

    /**
     * The 3D screen's accessories action (ConfiguratorMenu.ButtonKey.CONFIGURE_ACCESSORIES, kept out of this flavour's menus as
     * the shades button) opens the accessories chooser on the sofa's targets: its seat (the assembly's location 1, on the
     * structure's anchor file), picked there, names the chooser's section and lists the accessories the assembly links to
     * it, with their prices; an accessory picked there goes into the configuration once the scene has placed its model on
     * the seat's anchor.
     */
    @Test
    public void theAccessoriesChooserListsTheSeatsAccessoriesAndAddsThePickedOne() throws Exception {
        Chooser_Container chooser = openChooser(ActionListener.Action.CONFIGURE_ACCESSORIES, "DorraRenFragmentTag");
        assertEquals(ConfigPoint.TargetType.TARGET_ACCESSORIES_IN_APP_CONFIG, chooser.getConfigurationTarget().getType());
        View decor = shown.screen.get().getWindow().getDecorView();
        CatalogServerRule.runUntil(() -> { StartApp.layOut(decor, 1080, 1920); return StartApp.texts(chooser.requireView()).contains("Seat"); }, 60_000);
        StartApp.clickText(chooser.requireView(), "Seat");
        List<String> accessories = Arrays.asList("Cushion", "EUR 29", "Throw", "EUR 49");
        CatalogServerRule.runUntil(() -> { StartApp.layOut(decor, 1080, 1920); return StartApp.texts(chooser.requireView()).equals(accessories); }, 60_000);
        assertEquals("Seat", chooser.getChooserState().getName());

        StartApp.clickText(chooser.requireView(), "Cushion");
        CatalogServerRule.runUntil(() -> AppController.getApiClient().currentState().getSingleConfiguration().accessories().values()
                .stream().anyMatch(accessory -> accessory.id() == 1), 60_000);
    }
}
