/*
 * Robolectric tests of two products shown together in the 3D screen, checking that the scene's
 * selection, the configurator's selection and its configurations stay in step. The @Before method
 * opens the screen and loads a project of products 1 and 4. It then waits until the configurator
 * is DISPLAYED, holds two configurations whose ids match the scene's placed objects, and has no
 * commands pending. shown() reads the configurator's side and placed() reads the scene's side; the
 * tests pick through the scene and assert on both.
 */
package com.talrerel.osmose.android.activities;

import app.ar.visualization.VisualizationScreen;
import app.command.CommandFactory;
import app.configuration.loading.unloading.ConfiguratorModel;
import app.configurator.buttons.ConfiguratorMenu.ButtonKey;
import app.controller2.AppController;
import app.dorraren.ConfiguratorController;
import app.view.ActionListener;
import com.talrerel.osmose.android.CatalogServerRule;
import com.talrerel.osmose.android.Screen3d;
import com.talrerel.osmose.android.StartApp;
import com.talrerel.osmose.android.activities.fragments.visualization.VisualizationMainFragment;
import com.talrerel.osmose.core.model.objects.runtime.Configuration;
import java.util.List;
import java.util.stream.Collectors;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * J5/J6: two products in the 3D screen (the sofa opened from its datasheet, then a project of the sofa and its XL opened
 * in its place): a product picked in the scene is the configurator's selection (the scene's selection, which nothing
 * handed on); remove takes the selected product out of the scene and the configuration; the multi-selection button
 * lets a second pick add to the selection.
 */
@RunWith(RobolectricTestRunner.class)
public class SceneProductsTest {
    /**
     * JUnit applies this rule around each test; its static runUntil helper does all the waiting
     * here.
     */
    @Rule public final CatalogServerRule server = new CatalogServerRule();

    private ActivityController<VisualizationActivityPortrait> screen;
    /**
     * The API client cast to ConfiguratorController. Its current state gives the selected ids, and
     * its scene controller gives the configurations.
     */
    private ConfiguratorController configurator;

    private static List<Long> ids(List<Configuration> configurations) {
        return configurations.stream().map(Configuration::instanceId).collect(Collectors.toList());
    }

    /** The configurations of the configurator's current state. */
    private List<Long> shown() {
        // Kept in the configurator's order, so both.get(0) and subList(0, 1) refer to the same
        // first product in each test.
        return ids(configurator.getSceneController().getCurrentState().getProject().allConfigurations());
    }

    /** The objects of the scene, by id (the configurations' instance ids). */
    private static List<Long> placed() {
        // Sorted because the scene's order need not match the configurator's. The @Before method
        // compares it with the sorted shown() list.
        return CommandFactory.instance.project.scene.placedObjects.stream().map(obj -> obj.id).sorted().collect(Collectors.toList());
    }

    /** Selects the scene's object as the scene's pick does, on the scene's thread. */
    private static void pick(long id) throws Exception {
        SceneSelectionTest.onScene(() -> {
            // The object is added to the item manager's selection directly, and the tests then
            // wait for the configurator to follow.
            CommandFactory.instance.project.scene.itemManager.addToSelection(CommandFactory.instance.project.scene.findObjectById(id));
            return true;
        });
    }

    @Before
    public void openTwoProductsIn3d() throws Exception {
        StartApp.downloadCatalogue();
        screen = VisualizationJobTest.openIn3d();
        configurator = (ConfiguratorController) AppController.getApiClient();
        // The project load is started only after the 3D screen has finished its own first load.
        Screen3d.waitForLoad();
        configurator.loadProject(Screen3d.projectOf(1, 4));
        // All four conditions must hold at once: both configurations present, the same ids placed
        // in the scene, and no scene command still queued that could change the state under the
        // tests.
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
        // The pick reaches the configurator asynchronously, so the test waits until the selected
        // ids are exactly the first product.
        CatalogServerRule.runUntil(() -> configurator.currentState().getSelectedIds().equals(both.subList(0, 1)), 60_000);
        // The action is sent straight to the configurator, as the REMOVE_FURNITURE button would
        // send it.
        configurator.onAction(ActionListener.Action.REMOVE_FURNITURE);
        // Only the second product may remain, both in the configuration and among the scene's
        // placed objects.
        CatalogServerRule.runUntil(() -> shown().equals(both.subList(1, 2)) && placed().equals(both.subList(1, 2)), 60_000);
    }

    @Test
    public void theMultiSelectionButtonLetsASecondPickAddToTheSelection() throws Exception {
        List<Long> both = shown();
        // Pending UI work is settled so that the fragment's menus exist before the button is
        // looked up.
        StartApp.settle();
        VisualizationScreen menus = ((VisualizationMainFragment) screen.get().getSupportFragmentManager()
                .findFragmentByTag("MainVisualizationFragmentTag")).getViewHolder().getContent();
        // Pressing the button must switch on multi-selection both in the presenter and in the
        // scene's item manager, which the poll below checks.
        menus.getButtonView(ButtonKey.MULTI_SELECTION).performClick();
        CatalogServerRule.runUntil(() -> configurator.getPresenter().isMultiSelectionActive()
                && CommandFactory.instance.project.scene.itemManager.multiSelect, 60_000);
        pick(both.get(0));
        CatalogServerRule.runUntil(() -> configurator.currentState().getSelectedIds().equals(both.subList(0, 1)), 60_000);
        pick(both.get(1));
        // With multi-selection on, the second pick adds to the selection, which then holds both
        // ids in the configurator's order.
        CatalogServerRule.runUntil(() -> configurator.currentState().getSelectedIds().equals(both), 60_000);
        // its second press turns it off
        menus.getButtonView(ButtonKey.MULTI_SELECTION).performClick();
        // Both flags must be off again after the second press.
        CatalogServerRule.runUntil(() -> !configurator.getPresenter().isMultiSelectionActive()
                && !CommandFactory.instance.project.scene.itemManager.multiSelect, 60_000);
    }
}
