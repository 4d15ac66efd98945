package com.talrerel.osmose.android.activities;

import static org.junit.Assert.assertEquals;

import app.ar.visualization.VisualizationScreen;
import app.command.CommandFactory;
import app.configuration.loading.unloading.ConfiguratorModel;
import app.configurator.buttons.ConfiguratorMenu.ButtonKey;
import app.controller2.AppController;
import app.dorraren.ConfiguratorController;
import app.furniture.FurnitureObj;
import app.view.ActionListener;
import app.view.overlay.PhysicsMode;
import com.talrerel.osmose.android.CatalogServerRule;
import com.talrerel.osmose.android.Screen3d;
import com.talrerel.osmose.android.StartApp;
import com.talrerel.osmose.android.activities.fragments.visualization.VisualizationMainFragment;
import com.talrerel.osmose.android.activities.splashscreen.SplashScreenActivity.SplashscreenDownloadMode;
import com.talrerel.osmose.core.model.objects.runtime.Configuration;
import gfx.math.vector3.Vector32;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;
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
 * J5/J6: two products in the 3D screen (the sofa opened from its datasheet, then a project of the sofa and its XL opened
 * in its place): a product picked in the scene is the configurator's selection (the scene's selection, which nothing
 * handed on); remove takes the selected product out of the scene and the configuration; the multi-selection button
 * lets a second pick add to the selection; a product moved clear of the other by their convex hulls is not pushed on.
 */
@RunWith(RobolectricTestRunner.class)
public class SceneProductsTest {
    @Rule public final CatalogServerRule server = new CatalogServerRule();
    @Rule public final TemporaryFolder folder = new TemporaryFolder();

    private ActivityController<VisualizationActivityPortrait> screen;
    private ConfiguratorController configurator;

    private static List<Long> ids(List<Configuration> configurations) {
        return configurations.stream().map(Configuration::instanceId).collect(Collectors.toList());
    }

    /** The configurations of the configurator's current state. */
    private List<Long> shown() {
        return ids(configurator.getSceneController().getCurrentState().getProject().allConfigurations());
    }

    /** The objects of the scene, by id (the configurations' instance ids). */
    private static List<Long> placed() {
        return CommandFactory.instance.project.scene.placedObjects.stream().map(obj -> obj.id).sorted().collect(Collectors.toList());
    }

    /** Selects the scene's object as the scene's pick does, on the scene's thread. */
    private static void pick(long id) throws Exception {
        SceneSelectionTest.onScene(() -> {
            CommandFactory.instance.project.scene.itemManager.addToSelection(CommandFactory.instance.project.scene.findObjectById(id));
            return true;
        });
    }

    @Before
    public void openTwoProductsIn3d() throws Exception {
        StartApp.downloadCatalogue();
        screen = VisualizationJobTest.openIn3d();
        configurator = (ConfiguratorController) AppController.getApiClient();
        Screen3d.waitForLoad();
        configurator.loadProject(Screen3d.projectOf(1, 4));
        CatalogServerRule.runUntil(() -> configurator.getModel().state == ConfiguratorModel.LoadingState.DISPLAYED
                && shown().size() == 2 && placed().equals(shown().stream().sorted().collect(Collectors.toList()))
                && CommandFactory.instance.rootCommand.pending.isEmpty(), 60_000);
    }

    @After
    public void closeThe3dScreen() throws InterruptedException {
        Screen3d.close(screen);
    }

    /** The remove action (ButtonKey.REMOVE_FURNITURE, shown for a selection; the test sends its action as the button would). */
    @Test
    public void removeTakesThePickedProductOutOfTheSceneAndTheConfiguration() throws Exception {
        List<Long> both = shown();
        pick(both.get(0));
        CatalogServerRule.runUntil(() -> configurator.currentState().getSelectedIds().equals(both.subList(0, 1)), 60_000);
        configurator.onAction(ActionListener.Action.REMOVE_FURNITURE);
        CatalogServerRule.runUntil(() -> shown().equals(both.subList(1, 2)) && placed().equals(both.subList(1, 2)), 60_000);
    }

    @Test
    public void theMultiSelectionButtonLetsASecondPickAddToTheSelection() throws Exception {
        List<Long> both = shown();
        StartApp.settle();
        VisualizationScreen menus = ((VisualizationMainFragment) screen.get().getSupportFragmentManager()
                .findFragmentByTag("MainVisualizationFragmentTag")).getViewHolder().getContent();
        menus.getButtonView(ButtonKey.MULTI_SELECTION).performClick();
        CatalogServerRule.runUntil(() -> configurator.getPresenter().isMultiSelectionActive()
                && CommandFactory.instance.project.scene.itemManager.multiSelect, 60_000);
        pick(both.get(0));
        CatalogServerRule.runUntil(() -> configurator.currentState().getSelectedIds().equals(both.subList(0, 1)), 60_000);
        pick(both.get(1));
        CatalogServerRule.runUntil(() -> configurator.currentState().getSelectedIds().equals(both), 60_000);
        // its second press turns it off
        menus.getButtonView(ButtonKey.MULTI_SELECTION).performClick();
        CatalogServerRule.runUntil(() -> !configurator.getPresenter().isMultiSelectionActive()
                && !CommandFactory.instance.project.scene.itemManager.multiSelect, 60_000);
    }

    /**
     * Products that collide by their convex hulls (the served copy's collision_status): the picked one, moved by the drag's
     * step clear of the other (2.25 m aside, 45 cm forward), lands there; the hull search took a triangle of the hulls'
     * difference that didn't hold the origin for a contact and pushed it 4.25 m further.
     */
    @Test
    public void aProductMovedClearOfTheOtherLandsWhereItIsMoved() throws Exception {
        Path data = folder.getRoot().toPath();
        FileUtils.copyDirectory(CatalogServerRule.DATA.toFile(), data.toFile());
        Path furnitures = data.resolve("furnitures.json");
        Files.writeString(furnitures, Files.readString(furnitures).replace("\"box_collision\"", "\"convex_collision\""));
        CatalogServerRule.serve(data);
        CatalogServerRule.download(screen.get().getApplication(), SplashscreenDownloadMode.FORCE_UPDATE);
        configurator.loadProject(Screen3d.projectOf(1, 4));
        CatalogServerRule.runUntil(() -> configurator.getModel().state == ConfiguratorModel.LoadingState.DISPLAYED
                && CommandFactory.instance.rootCommand.pending.isEmpty() && CommandFactory.instance.project.scene.placedObjects.size == 2
                && CommandFactory.instance.project.scene.placedObjects.get(1).getPhysicMode() == PhysicsMode.HULL_COLLISION, 60_000);
        long id = CommandFactory.instance.project.scene.placedObjects.get(0).id;
        pick(id);
        Vector32 step = new Vector32(-2250, 0, 450);
        Vector32[] moved = SceneSelectionTest.onScene(() -> {
            FurnitureObj product = CommandFactory.instance.project.scene.findObjectById(id);
            Vector32 before = new Vector32(product.getPosition());
            CommandFactory.instance.project.scene.placer.translateGroup(CommandFactory.instance.project.scene.getItems(), new Vector32(step), true);
            return new Vector32[] {before, new Vector32(product.getPosition())};
        });
        assertEquals(moved[0].x + step.x, moved[1].x, 1f);
        assertEquals(moved[0].z + step.z, moved[1].z, 1f);
    }
}
