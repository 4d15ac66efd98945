/*
 * Opens the Lina sofa in the 3D screen, sends the themes action and checks the chooser it opens:
 * its target type, the themes listed with their price, and what picking one does to the
 * configuration, the top bar's price and analytics. To catch the event, the analytics sink's
 * delegate is swapped for a recorder around the pick and restored afterwards, whatever the
 * outcome.
 */
package com.talrerel.osmose.android.activities.fragments.catalog;

import static org.junit.Assert.assertEquals;

import analytics.furniture.Analytics;
import analytics.furniture.AnalyticsSink;
import android.view.View;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import app.configuration.ConfigPoint;
import app.controller2.AppController;
import app.view.ActionListener;
import com.talrerel.osmose.android.CatalogServerRule;
import com.talrerel.osmose.android.Screen3d;
import com.talrerel.osmose.android.StartApp;
import com.talrerel.osmose.android.activities.fragments.visualization.choosers.Chooser_Container;
import com.talrerel.osmose.android.jcbordelet.R;
import com.talrerel.osmose.core.model.objects.runtime.Configuration;
import com.talrerel.osmose.core.model.objects.server.Theme;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J5: the themes chooser of the product shown in the 3D screen. */
@RunWith(RobolectricTestRunner.class)
public class ConfiguratorThemesTest {
    @Rule public final Screen3d.Shown shown = new Screen3d.Shown();

    /**
     * The 3D screen's themes action (ConfiguratorMenu.ButtonKey.THEMES; the test sends its action as the button would)
     * opens the themes chooser on the shown product, which lists the themes of the sofa's dressing (the made-up linen and
     * velvet themes) in their order, under the chooser's title, each with the price of its shades (the velvet's 40; the
     * linen is free); a theme picked there is applied to the shown product.
     */
    @Test
    public void theThemesChooserListsTheDressingsThemesAndAppliesThePickedOne() throws Exception {
        shown.screen = ConfiguratorOpeningTest.showIn3d(shown.app, 1);
        AppController.getApiClient().onAction(ActionListener.Action.THEMES);
        Fragment main = shown.screen.get().getSupportFragmentManager().findFragmentByTag("MainVisualizationFragmentTag");
        CatalogServerRule.runUntil(() -> main.getChildFragmentManager().findFragmentByTag("DorraRenFragmentTag") != null, 60_000);
        Chooser_Container chooser = (Chooser_Container) main.getChildFragmentManager().findFragmentByTag("DorraRenFragmentTag");
        // The same fragment tag is used by the shades chooser too, so the target type is what
        // shows that this chooser was opened for themes.
        assertEquals(ConfigPoint.TargetType.TARGET_THEMES, chooser.getConfigurationTarget().getType());
        View decor = shown.screen.get().getWindow().getDecorView();
        CatalogServerRule.runUntil(() -> {
            StartApp.layOut(decor, 1080, 1920);
            // The list must match exactly: the title, both themes in order, and one price that
            // follows only the velvet theme, since the linen is free.
            return StartApp.texts(chooser.requireView()).equals(Arrays.asList("Shades", "Linen theme", "Velvet theme", "EUR 40"));
        }, 60_000);

        // the velvet theme picked there is applied: the shown configuration holds it and its shade (the velvet on the
        // cover), the top bar's price takes the shade's 40 and the theme's event is sent
        List<AnalyticsSink.EventData> sent = new ArrayList<>();
        // The current delegate is kept so the finally block can put it back.
        AnalyticsSink tracker = Analytics.INSTANCE.getSink().getDelegate();
        Analytics.INSTANCE.getSink().setDelegate(new AnalyticsSink() {
            @Override public void putField(String name, String value) { }
            // Only sent events are recorded; fields and user id changes are ignored.
            @Override public void send(AnalyticsSink.EventData eventData) { sent.add(eventData); }
            @Override public void onUserIdChanged(String userId) { }
        });
        TextView price = shown.screen.get().findViewById(R.id.fragment_visualization_top_price);
        try {
            StartApp.clickText(chooser.requireView(), "Velvet theme");
            CatalogServerRule.runUntil(() -> {
                Configuration shownProduct = AppController.getApiClient().currentState().getSingleConfiguration();
                Theme theme = shownProduct.themeInstance().theme();
                // Theme 2 is the velvet theme and shade 2 the velvet it puts on the cover, and the
                // price must read 899 + 40 = 939; all three must hold in the same pass.
                return theme != null && theme.id() == 2 && shownProduct.shades().values().stream().anyMatch(shade -> shade.id() == 2)
                        && "EUR 939".contentEquals(price.getText());
            }, 60_000);
        } finally {
            // The delegate is restored even when the wait times out, so later tests keep the app's
            // own sink.
            Analytics.INSTANCE.getSink().setDelegate(tracker);
        }
        // The event is found by its label, and if none was sent, orElseThrow fails the test with
        // an AssertionError.
        AnalyticsSink.EventData themeEvent = sent.stream().filter(event -> "Velvet theme".equals(event.getAttributes().get("label")))
                .findFirst().orElseThrow(AssertionError::new);
        assertEquals(AnalyticsSink.ActionDetail.THEME.getAnalyticsKey(), themeEvent.getAttributes().get("action"));
    }
}
