/*
 * Exercises the 3D screen's recap fragment (ToolRecap), which is reached through the API client's
 * CART action inside the main visualization fragment. openRecap downloads the required catalogue
 * data, opens a project of the given furniture ids, triggers the action and waits for the recap by
 * its tag. The resulting activity controller is kept in a field so the @After method can close it.
 * Tests read the recap through its laid-out texts and click its buttons. They then check the
 * totals, the cart's content, the activity started and the controller's listeners.
 */
package com.talrerel.osmose.android.activities.fragments.visualization;

import static com.talrerel.osmose.android.StartApp.cart;
import static com.talrerel.osmose.android.StartApp.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import app.cart.controller.RecapController;
import app.controller2.AppController;
import app.view.ActionListener;
import com.talrerel.osmose.android.CatalogServerRule;
import com.talrerel.osmose.android.Screen3d;
import com.talrerel.osmose.android.StartApp;
import com.talrerel.osmose.android.activities.CartActivity;
import com.talrerel.osmose.android.activities.VisualizationActivityPortrait;
import com.talrerel.osmose.android.activities.fragments.catalog.ConfiguratorOpeningTest;
import com.talrerel.osmose.android.activities.splashscreen.SplashScreenActivity.SplashscreenDownloadMode;
import com.talrerel.osmose.android.jcbordelet.R;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Set;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** J8: the 3D screen's recap of the products shown: their prices, the total, the cart. */
@RunWith(RobolectricTestRunner.class)
public class RecapTest {
    @Rule
    public final CatalogServerRule server = new CatalogServerRule();

    /**
     * Set by openRecap, or by a test that opens its own screen; it stays null when no screen was
     * opened, which closeScreen checks.
     */
    private ActivityController<VisualizationActivityPortrait> screen;

    /** The 3D screen showing a project of the given products, with the cart button's recap open. */
    private ToolRecap openRecap(long... furnitureIds) throws Exception {
        CatalogServerRule.download(RuntimeEnvironment.getApplication(), SplashscreenDownloadMode.REQUIRED_ONLY);
        // Screen3d.projectOf builds a project of the given ids; ids 1 and 2 give the sofa and the
        // coffee table whose names and prices the tests expect.
        screen = Screen3d.open(Screen3d.projectOf(furnitureIds));
        // the 3D screen's cart button (ConfiguratorMenu.ButtonKey.CART)
        AppController.getApiClient().onAction(ActionListener.Action.CART);
        Fragment main = screen.get().getSupportFragmentManager().findFragmentByTag("MainVisualizationFragmentTag");
        // The recap is a child of the main fragment, not of the activity, so it is looked up in
        // the main fragment's child manager.
        CatalogServerRule.runUntil(() -> main.getChildFragmentManager().findFragmentByTag("tooladdtocart_fragment_tag") != null, 60_000);
        settle();
        ToolRecap recap = (ToolRecap) main.getChildFragmentManager().findFragmentByTag("tooladdtocart_fragment_tag");
        assertNotNull("the recap is not shown", recap);
        return recap;
    }

    @After
    public void closeScreen() throws Exception {
        // Closing the screen here also runs when an assertion failed partway through a test.
        if (screen != null) Screen3d.close(screen);
    }

    private static List<String> texts(Fragment f) {
        // The whole window is laid out at 1080x1920 before each read, but the texts are then taken
        // from the fragment's own view only.
        StartApp.layOut(f.requireActivity().getWindow().getDecorView(), 1080, 1920);
        return StartApp.texts(f.requireView());
    }

    @Test
    public void cartRecapListsTheProductsAndTheirTotalAddsThemToTheCartAndOpensIt() throws Exception {
        ToolRecap recap = openRecap(1L, 2L);
        List<String> texts = texts(recap);
        // The total is the sum of both prices: 899 + 199 = 1098.
        assertTrue(texts.toString(), texts.containsAll(List.of("Lina sofa", "EUR 899", "Oka coffee table", "EUR 199", "EUR 1098")));

        // its add-to-cart button: the scene's screenshot is taken, then a project of several products is named first
        StartApp.clickText(recap.requireView(), recap.getString(R.string.add_to_cart));
        CatalogServerRule.runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 60_000);
        // The naming dialog is an AlertDialog; its first EditText takes the project's name and its
        // positive button confirms it.
        AlertDialog name = (AlertDialog) ShadowDialog.getLatestDialog();
        StartApp.viewsOf(name.getWindow().getDecorView(), EditText.class).get(0).setText("Living room");
        name.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Each of the two products becomes its own cart entry, and both carry the named project.
        CatalogServerRule.runUntil(() -> cart().size() == 2, 60_000);
        assertEquals("Living room", cart().get(0).project().name());

        StartApp.clickText(recap.requireView(), recap.getString(R.string.display_cart));
        // peekNextStartedActivity lets the wait see the start without consuming it;
        // getNextStartedActivity then takes the intent for the check.
        CatalogServerRule.runUntil(() -> shadowOf(screen.get()).peekNextStartedActivity() != null, 60_000);
        Intent cart = shadowOf(screen.get()).getNextStartedActivity();
        assertEquals(CartActivity.class.getName(), cart.getComponent().getClassName());
    }

    @Test
    public void uncheckedProductLeavesTheTotal() throws Exception {
        ToolRecap recap = openRecap(1L, 2L);
        View table = StartApp.findText(recap.requireView(), "Oka coffee table");
        ((CheckBox) ((View) table.getParent()).findViewById(R.id.item_configuration_checkbox)).performClick();
        // Unchecking the coffee table removes its 199 from 1098, which leaves 899.
        CatalogServerRule.runUntil(() -> "EUR 899".contentEquals(((TextView) recap.requireView().findViewById(R.id.fragment_recap_price)).getText()), 60_000);
        assertEquals("EUR 899", ((TextView) recap.requireView().findViewById(R.id.fragment_recap_price)).getText().toString());
    }

    @Test
    public void productTappedInTheListShowsItsDetailsUntilBack() throws Exception {
        ToolRecap recap = openRecap(1L, 2L);
        // The row, which is the parent of the name view, carries the click that opens the
        // product's details.
        View sofa = (View) StartApp.findText(recap.requireView(), "Lina sofa").getParent();
        sofa.performClick();
        // The details replace the list, so the other product's name disappearing marks the switch.
        CatalogServerRule.runUntil(() -> !texts(recap).contains("Oka coffee table"), 60_000);
        String details = texts(recap).toString();
        assertTrue(details, details.contains("SOFA-01") && !details.contains("Oka coffee table"));
        recap.requireView().findViewById(R.id.fragment_recap_backtolist).performClick();
        CatalogServerRule.runUntil(() -> texts(recap).contains("Oka coffee table"), 60_000);
        assertTrue(texts(recap).contains("Oka coffee table"));
        // the details left, their recap controller calls back the recap only
        Field listeners = RecapController.class.getDeclaredField("listeners");
        listeners.setAccessible(true);
        Set<?> called = (Set<?>) listeners.get(screen.get().getRegisteredItem(recap.getTargetedController()));
        // Equality with a one-element set fails if the details view left any listener of its own
        // behind.
        assertEquals(Set.of(recap), called);
    }

    /**
     * The sofa given a shade (Blue velvet) and an accessory (a cushion on its seat) in the 3D screen's choosers: the cart
     * button's recap lists a row for each (item_recap_part: name, reference, quantity, price), and its add-to-cart
     * button puts the configured sofa in the cart.
     */
    @Test
    public void cartRecapListsTheShadeAndTheAccessoryOfTheProductAndAddsItToTheCart() throws Exception {
        // Furniture 1, the sofa, is shown alone in 3D from the downloaded catalogue, so the recap
        // below lists one product with its options.
        screen = ConfiguratorOpeningTest.showIn3d(StartApp.downloadCatalogue(), 1);
        Fragment main = screen.get().getSupportFragmentManager().findFragmentByTag("MainVisualizationFragmentTag");
        View decor = screen.get().getWindow().getDecorView();
        AppController.getApiClient().onAction(ActionListener.Action.CONFIGURE_SHADES);
        // Layout is redone on every poll, so rows the chooser adds after the action are laid out
        // before the text search.
        CatalogServerRule.runUntil(() -> { StartApp.layOut(decor, 1080, 1920); return StartApp.findText(decor, "Blue velvet") != null; }, 60_000);
        StartApp.clickText(decor, "Blue velvet");
        // The pick is confirmed from the API client's current configuration: a shade with id 2
        // must be present.
        CatalogServerRule.runUntil(() -> AppController.getApiClient().currentState().getSingleConfiguration().shades().values()
                .stream().anyMatch(shade -> shade.id() == 2), 60_000);
        AppController.getApiClient().onAction(ActionListener.Action.CONFIGURE_ACCESSORIES);
        CatalogServerRule.runUntil(() -> { StartApp.layOut(decor, 1080, 1920); return StartApp.findText(decor, "Seat") != null; }, 60_000);
        // The accessory chooser goes by place: Seat is picked first, and then the Cushion offered
        // for it.
        StartApp.clickText(decor, "Seat");
        CatalogServerRule.runUntil(() -> { StartApp.layOut(decor, 1080, 1920); return StartApp.findText(decor, "Cushion") != null; }, 60_000);
        StartApp.clickText(decor, "Cushion");
        CatalogServerRule.runUntil(() -> AppController.getApiClient().currentState().getSingleConfiguration().accessories().values()
                .stream().anyMatch(accessory -> accessory.id() == 1), 60_000);

        AppController.getApiClient().onAction(ActionListener.Action.CART);
        // The recap is opened the same way openRecap opens it, but on the screen that is already
        // configured.
        CatalogServerRule.runUntil(() -> main.getChildFragmentManager().findFragmentByTag("tooladdtocart_fragment_tag") != null, 60_000);
        settle();
        ToolRecap recap = (ToolRecap) main.getChildFragmentManager().findFragmentByTag("tooladdtocart_fragment_tag");
        List<String> texts = texts(recap);
        // the shade's and the accessory's rows: name, reference (read as HTML), quantity, where it goes, price
        assertEquals(List.of("Blue velvet", "Ref. : SH-BLUE", "x1", "On : Cover\nBlue velvet", "EUR 40"),
                StartApp.texts((View) StartApp.findText(recap.requireView(), "Blue velvet").getParent()));
        assertEquals(List.of("Cushion", "Ref. : ACC-CUSHION", "x1", "On : Seat\nCushion", "EUR 29"),
                StartApp.texts((View) StartApp.findText(recap.requireView(), "Cushion").getParent()));
        // The total adds the shade and the accessory to the sofa: 899 + 40 + 29 = 968; no text may
        // contain a raw tag.
        assertTrue(texts.toString(), texts.contains("EUR 968") && texts.stream().noneMatch(text -> text.contains("<")));

        StartApp.clickText(recap.requireView(), recap.getString(R.string.add_to_cart));
        CatalogServerRule.runUntil(() -> cart().size() == 1, 60_000);
        // The cart entry keeps both the shade and the accessory chosen in 3D.
        assertTrue(cart().get(0).getConfiguration().shades().values().stream().anyMatch(shade -> shade.id() == 2));
        assertTrue(cart().get(0).getConfiguration().accessories().values().stream().anyMatch(accessory -> accessory.id() == 1));
    }
}
