package com.talrerel.osmose.android.activities.fragments.catalog;

import static com.talrerel.osmose.android.StartApp.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.view.View;
import androidx.fragment.app.Fragment;
import app.configuration.ConfigPoint;
import app.configuration.ConfigPointView;
import app.controller2.AppController;
import app.view.ActionListener;
import com.talrerel.osmose.android.CatalogServerRule;
import com.talrerel.osmose.android.StartApp;
import com.talrerel.osmose.android.activities.VisualizationActivityPortrait;
import com.talrerel.osmose.android.activities.fragments.visualization.choosers.Chooser_Container;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** J5/J6: the choosers of a product shown in the 3D screen open on it. */
@RunWith(RobolectricTestRunner.class)
public class ConfiguratorChoosersTest {
    @Rule public final CatalogServerRule server = new CatalogServerRule();

    private Application app;
    private ActivityController<VisualizationActivityPortrait> screen;

    @Before
    public void download() throws Exception {
        app = StartApp.downloadCatalogue();
    }

    @After
    public void closeScreen() throws Exception {
        // the configurator's presenter outlives the screens: its chooser closes with this one
        AppController.getApiClient().configPointController().setToolboxMode(ConfigPointView.ToolboxMode.NO_TOOLBOX);
        if (screen != null) screen.pause().stop().destroy();
        settle();
    }

    /**
     * The 3D screen's shades action (ConfiguratorMenu.ButtonKey.CONFIGURE_SHADES; this flavour keeps the button out of
     * its menus, enable_configurator_in_app_separated_configuration) opens the shades chooser on the loaded product's shade zone,
     * which lists the shades the product's dressing links to that zone, with their prices.
     */
    @Test
    public void theShadesActionOpensTheShadesChooserOnTheLoadedProduct() throws Exception {
        screen = ConfiguratorOpeningTest.showIn3d(app, 1);
        AppController.getApiClient().onAction(ActionListener.Action.CONFIGURE_SHADES);
        Fragment main = screen.get().getSupportFragmentManager().findFragmentByTag("MainVisualizationFragmentTag");
        CatalogServerRule.runUntil(() -> main.getChildFragmentManager().findFragmentByTag("DorraRenFragmentTag") != null, 60_000);
        assertEquals(ConfigPointView.ToolboxMode.CONFIGURATION, AppController.getApiClient().configPointController().getToolboxMode());
        Chooser_Container chooser = (Chooser_Container) main.getChildFragmentManager().findFragmentByTag("DorraRenFragmentTag");
        assertNotNull("the shades chooser is not shown", chooser);
        ConfigPoint point = chooser.getConfigurationTarget();
        assertEquals(ConfigPoint.TargetType.TARGET_SHADES_IN_APP_CONFIG, point.getType());
        long product = AppController.getApiClient().currentState().getSingleConfiguration().instanceId();
        assertEquals(Collections.singletonList(product), point.getConfigurationIds());
        // the sofa's cover (zone 1 on its structure's model, open to the user's shades) is the chooser's target
        assertEquals(1L, point.getTarget().baseTarget.id());
        // its shades (the dressing's two fabrics for the cover, not the oak that no zone takes), once the screen is laid out
        View decor = screen.get().getWindow().getDecorView();
        List<String> shades = Arrays.asList("Grey linen", "Blue velvet", "EUR 40");
        CatalogServerRule.runUntil(() -> { StartApp.layOut(decor, 1080, 1920); return StartApp.texts(chooser.requireView()).equals(shades); }, 60_000);
        assertEquals(Arrays.asList("Grey linen", "Blue velvet", "EUR 40"), StartApp.texts(chooser.requireView()));
    }

    /** A shade picked in the shades chooser is applied: the configurator's state holds it once the scene has taken it. */
    @Test
    public void aShadePickedInTheChooserIsApplied() throws Exception {
        screen = ConfiguratorOpeningTest.showIn3d(app, 1);
        AppController.getApiClient().onAction(ActionListener.Action.CONFIGURE_SHADES);
        settle();
        Fragment main = screen.get().getSupportFragmentManager().findFragmentByTag("MainVisualizationFragmentTag");
        Chooser_Container chooser = (Chooser_Container) main.getChildFragmentManager().findFragmentByTag("DorraRenFragmentTag");
        View decor = screen.get().getWindow().getDecorView();
        StartApp.layOut(decor, 1080, 1920);
        settle();
        StartApp.layOut(decor, 1080, 1920);
        StartApp.clickText(chooser.requireView(), "Blue velvet");
        CatalogServerRule.runUntil(() -> AppController.getApiClient().currentState().getSingleConfiguration().shades().values()
                .stream().anyMatch(shade -> shade.id() == 2), 60_000);
    }
}
