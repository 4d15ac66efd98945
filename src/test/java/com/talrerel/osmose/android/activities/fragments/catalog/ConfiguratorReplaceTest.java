/*
 * Opens the Lina sofa in the 3D screen and drives the catalogue panel in two ways. The replace
 * action lists the sofa's collection and swaps the sofa for the picked XL; the add action
 * navigates the catalogue and adds the XL beside the sofa. Both tests send their action through
 * the app's API client as the menu button would, and find the panel by its fragment tag inside the
 * main visualization fragment. They check the state's project first, then the scene's placed
 * objects once the command queue is empty, because the scene follows the state.
 */
package com.talrerel.osmose.android.activities.fragments.catalog;

import static org.junit.Assert.assertEquals;

import android.view.View;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import app.command.CommandFactory;
import app.configuration.ConfigPointView;
import app.controller2.AppController;
import app.view.ActionListener;
import com.talrerel.osmose.android.CatalogServerRule;
import com.talrerel.osmose.android.Screen3d;
import com.talrerel.osmose.android.StartApp;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J5: the 3D screen's replace button offers the shown product's collection and puts the picked product in its place. */
@RunWith(RobolectricTestRunner.class)
public class ConfiguratorReplaceTest {
    @Rule public final Screen3d.Shown shown = new Screen3d.Shown();

    /** The furnitures of the scene's current state. */
    private static List<Long> shownFurnitures() {
        // Maps each configuration of the current project to its furniture id in the project's
        // order, so a sofa followed by the XL reads [1, 4].
        return AppController.getApiClient().currentState().getProject().allConfigurations().stream()
                .map(configuration -> configuration.furniture().id()).collect(Collectors.toList());
    }

    /**
     * The replace action (ConfiguratorMenu.ButtonKey.REPLACE_FURNITURE, shown for a selected product that has a collection;
     * the test sends its action as the button would) lists the products of the sofa's collection (the made-up Lina
     * collection: the sofa and its XL) with the sofa picked; the XL picked there replaces the sofa in the scene.
     */
    @Test
    public void theReplaceActionListsTheCollectionAndThePickedProductReplacesTheShownOne() throws Exception {
        shown.screen = ConfiguratorOpeningTest.showIn3d(shown.app, 1);
        AppController.getApiClient().onAction(ActionListener.Action.REPLACE_FURNITURE);
        // The action switches the toolbox mode synchronously, so this holds right after onAction,
        // before any panel is shown.
        assertEquals(ConfigPointView.ToolboxMode.CATALOG_REPLACE, AppController.getApiClient().configPointController().getToolboxMode());
        View decor = shown.screen.get().getWindow().getDecorView();
        FragmentManager fragments = shown.screen.get().getSupportFragmentManager()
                .findFragmentByTag("MainVisualizationFragmentTag").getChildFragmentManager();
        List<String> collection = Arrays.asList("Lina sofa", "EUR 899*", "Lina XL sofa", "EUR 1099*");
        CatalogServerRule.runUntil(() -> {
            StartApp.layOut(decor, 1080, 1920);
            Fragment panel = fragments.findFragmentByTag("MultiCatalogFragmentTag");
            // indexOfSubList needs the four texts to appear consecutively and in this order, while
            // other texts around them are allowed.
            return panel != null && Collections.indexOfSubList(StartApp.texts(panel.requireView()), collection) >= 0;
        }, 60_000);

        StartApp.clickText(fragments.findFragmentByTag("MultiCatalogFragmentTag").requireView(), "Lina XL sofa");
        // The project must hold exactly one configuration, the XL (4), so the sofa has been
        // replaced rather than kept beside it.
        CatalogServerRule.runUntil(() -> shownFurnitures().equals(Collections.singletonList(4L)), 60_000);
        // the scene holds the XL alone, the sofa's object removed once
        long xl = AppController.getApiClient().currentState().getProject().allConfigurations().get(0).instanceId();
        // Scene objects are updated by queued commands, so reading them before the queue empties
        // could still find the sofa.
        CatalogServerRule.runUntil(() -> CommandFactory.instance.rootCommand.pending.isEmpty(), 60_000);
        // A single placed object carrying the XL configuration's instance id shows that the sofa's
        // object was removed once and nothing was duplicated.
        assertEquals(Collections.singletonList(xl), CommandFactory.instance.project.scene.placedObjects.stream()
                .map(obj -> obj.id).collect(Collectors.toList()));
    }

    /**
     * The catalogue panel (ADD_FURNITURE, sent as the button would) opens the picked product (ADD_CONFIGURATIONS): the
     * scene then holds the sofa and the XL under the ids that the state's project gives them.
     */
    @Test
    public void theCataloguePanelAddsThePickedProductBesideTheShownOne() throws Exception {
        shown.screen = ConfiguratorOpeningTest.showIn3d(shown.app, 1);
        AppController.getApiClient().onAction(ActionListener.Action.ADD_FURNITURE);
        View decor = shown.screen.get().getWindow().getDecorView();
        FragmentManager fragments = shown.screen.get().getSupportFragmentManager()
                .findFragmentByTag("MainVisualizationFragmentTag").getChildFragmentManager();
        // Each level of the catalogue (room, category, product) is waited for and then clicked;
        // clicking before the text appears would miss, because the panel still shows the previous
        // level.
        for (String text : Arrays.asList("Living room", "Sofas", "Lina XL sofa")) {
            CatalogServerRule.runUntil(() -> {
                StartApp.layOut(decor, 1080, 1920);
                Fragment panel = fragments.findFragmentByTag("MultiCatalogFragmentTag");
                return panel != null && panel.getView() != null && StartApp.findText(panel.requireView(), text) != null;
            }, 60_000);
            StartApp.clickText(fragments.findFragmentByTag("MultiCatalogFragmentTag").requireView(), text);
        }
        // The sofa keeps its place and the XL follows it, so the ids read [1, 4] in project order.
        CatalogServerRule.runUntil(() -> shownFurnitures().equals(Arrays.asList(1L, 4L)), 60_000);
        CatalogServerRule.runUntil(() -> CommandFactory.instance.rootCommand.pending.isEmpty(), 60_000);
        // Both id lists are sorted, so the comparison ignores the order in which the scene placed
        // its objects.
        assertEquals(AppController.getApiClient().currentState().getProject().allConfigurations().stream()
                .map(configuration -> configuration.instanceId()).sorted().collect(Collectors.toList()),
                CommandFactory.instance.project.scene.placedObjects.stream().map(obj -> obj.id).sorted().collect(Collectors.toList()));
    }
}
