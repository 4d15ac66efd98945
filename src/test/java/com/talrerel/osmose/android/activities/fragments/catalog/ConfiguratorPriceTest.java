/*
 * Drives the configured product's 3D screen under Robolectric and checks the top bar's price and
 * name, the price button and a project's saved name. Most tests open product 1 through
 * ConfiguratorOpeningTest.showIn3d and store the returned controller in the rule's screen field.
 * The price details popup depends on the static ModelConfiguration flag, which one test switches
 * on and the after-method switches back off. The last test bypasses the UI: it builds shades
 * directly, stores them in the current configuration and reads their prices.
 */
package com.talrerel.osmose.android.activities.fragments.catalog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import app.controller2.AppController;
import app.view.ActionListener;
import com.talrerel.osmose.android.CatalogServerRule;
import com.talrerel.osmose.android.Screen3d;
import com.talrerel.osmose.android.StartApp;
import com.talrerel.osmose.android.activities.VisualizationActivityPortrait;
import com.talrerel.osmose.android.jcbordelet.R;
import com.talrerel.osmose.core.model.configuration.ModelConfiguration;
import com.talrerel.osmose.core.model.enums.prices.Application;
import com.talrerel.osmose.core.model.enums.prices.Variable;
import com.talrerel.osmose.core.model.interfaces.parts.PartInstance;
import com.talrerel.osmose.core.model.objects.runtime.Configuration;
import com.talrerel.osmose.core.model.objects.server.PriceConfiguration;
import com.talrerel.osmose.core.model.objects.server.Shade;
import java.math.BigDecimal;
import java.util.Collections;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** J5: the configured product's price on the 3D screen's top bar, and its price button. */
@RunWith(RobolectricTestRunner.class)
public class ConfiguratorPriceTest {
    /**
     * Supplies the application (shown.app), and each test keeps the screen it opens in
     * shown.screen.
     */
    @Rule public final Screen3d.Shown shown = new Screen3d.Shown();

    @After
    public void flavourPriceDetails() {
        // The flag is static, so a true value set by the price button test would outlive that
        // test; resetting it to false restores the state that test asserts before it sets the
        // flag.
        ModelConfiguration.isConfiguratorPriceDetailsPopupEnabled = false;
    }

    @Test
    public void theLoadedProductsPriceAndNameShowOnTheTopBar() throws Exception {
        VisualizationActivityPortrait activity = (shown.screen = ConfiguratorOpeningTest.showIn3d(shown.app, 1)).get();
        TextView price = activity.findViewById(R.id.fragment_visualization_top_price);
        TextView title = activity.findViewById(R.id.fragment_visualization_top_title);
        // The price and title are read only after the price layout becomes VISIBLE; runUntil polls
        // that condition for up to 60 seconds.
        CatalogServerRule.runUntil(() -> activity.findViewById(R.id.fragment_visualization_top_price_layout).getVisibility() == View.VISIBLE, 60_000);
        assertEquals("EUR 899", price.getText().toString());
        assertEquals("Lina sofa", title.getText().toString());
    }

    @Test
    public void thePriceButtonOpensThePriceDetailsWhereTheFlavourHasThem() throws Exception {
        VisualizationActivityPortrait activity = (shown.screen = ConfiguratorOpeningTest.showIn3d(shown.app, 1)).get();
        View priceLayout = activity.findViewById(R.id.fragment_visualization_top_price_layout);
        // this flavour has no price details (enable_configurator_sentence_price_info false): no icon, the button opens nothing
        assertEquals(View.GONE, activity.findViewById(R.id.fragment_visualization_top_price_icon).getVisibility());
        priceLayout.performClick();
        // Lets pending work run, so a null latest dialog means the click opened nothing, not that
        // the dialog has yet to appear.
        StartApp.settle();
        assertNull(ShadowDialog.getLatestDialog());

        // The flag is set after the screen is shown, and the next click on the same layout opens
        // the dialog, so the flag is read when the button is clicked.
        ModelConfiguration.isConfiguratorPriceDetailsPopupEnabled = true;
        priceLayout.performClick();
        CatalogServerRule.runUntil(() -> ShadowDialog.getLatestDialog() != null, 60_000);
        assertEquals(shown.app.getString(R.string.sentence_price_info),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void aSavedProjectShowsItsNameOnTheTopBar() throws Exception {
        VisualizationActivityPortrait activity = (shown.screen = ConfiguratorOpeningTest.showIn3d(shown.app, 1)).get();
        TextView title = activity.findViewById(R.id.fragment_visualization_top_title);
        // the project button's menu names the product's project, then saves it
        AppController.getApiClient().onAction(ActionListener.Action.PROJECT_CREATE);
        // Both the menu fragment and its view must exist before its inputs can be looked up.
        CatalogServerRule.runUntil(() -> Screen3d.projectMenu(activity) != null && Screen3d.projectMenu(activity).getView() != null, 60_000);
        View inputs = Screen3d.projectMenu(activity).requireView().findViewById(R.id.fragment_project_menu_top_inputs);
        StartApp.viewsOf(inputs, EditText.class).get(0).setText("Kitchen");
        Screen3d.menuButton(activity, R.string.save).performClick();
        // getText returns a CharSequence, hence contentEquals rather than equals.
        CatalogServerRule.runUntil(() -> "Kitchen".contentEquals(title.getText()), 60_000);
    }

    /**
     * A rule on all of a product's shades but one (here: their price ignored) leaves one at its price, also once the
     * one at its price is replaced by a shade without the rule.
     */
    @Test
    public void anAllButOneRuleKeepsOneShadeAtItsPriceWhenThatShadeIsReplaced() throws Exception {
        shown.screen = ConfiguratorOpeningTest.showIn3d(shown.app, 1);
        Configuration config = AppController.getApiClient().currentState().getSingleConfiguration();
        // A rule with id 9 that ignores the price of every shade of the target but one.
        PriceConfiguration rule = new PriceConfiguration(9, Variable.IGNORE_PRICE, Application.ALL_BUT_ONE_BY_TARGET);
        Shade first = shade(config, 101, rule), second = shade(config, 102, rule);
        config.storeDisplayedShade(first);
        config.storeDisplayedShade(second);
        // Two shades priced 10, on zones 101 and 102, carry the rule: the first keeps its price
        // and the second's is ignored, so signum is 0.
        assertEquals(0, second.price().signum());
        // Zone 101's shade is replaced by one without the rule; the second shade then becomes the
        // one kept at its price, 10. compareTo is used because BigDecimal.equals also compares
        // scale.
        config.storeDisplayedShade(shade(config, 101, null));
        assertEquals(0, BigDecimal.TEN.compareTo(second.price()));
    }

    /**
     * Builds a shade priced 10, placed on the configuration's instance. The zone in its
     * compatibility decides which stored shade it replaces.
     */
    private static Shade shade(Configuration config, long zone, PriceConfiguration rule) {
        Shade.ShadeTempData data = new Shade.ShadeTempData();
        data.initAsEmpty();
        data.price = BigDecimal.TEN;
        data.relationship = PartInstance.from(null, new PartInstance.PartLocation(0, config.instanceId(), Collections.emptyList()),
                new PartInstance.PartCompatibility(-1, zone));
        Shade shade = new Shade(data);
        // A null rule gives a shade without any price configuration.
        if (rule != null) shade.priceConfigurations().add(rule);
        return shade;
    }
}
