/*
 * Robolectric tests of the cart screen's rows and toolbar. Each test downloads the required
 * catalogue data, fills the cart through CartJobTest.addToCart or through a project's recap views,
 * opens CartActivity and polls until the cart model and the shown texts agree. The tests cover a
 * row's quantity and the total it gives, the bold reference label, the confirmation before a row
 * or project is removed, the toolbar's empty item with both of its dialog answers, and that item
 * disabled on an empty cart.
 */
package com.talrerel.osmose.android.activities;

import static com.talrerel.osmose.android.StartApp.cart;
import static com.talrerel.osmose.android.StartApp.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.text.Spanned;
import android.text.style.StyleSpan;
import androidx.appcompat.app.AlertDialog;
import org.robolectric.shadows.ShadowDialog;
import android.view.View;
import android.widget.EditText;
import app.cart.recap.CartHelper;
import app.configurator2.SubscriptionBag;
import app.controller2.AppController;
import com.talrerel.osmose.core.model.objects.runtime.Configuration;
import com.talrerel.osmose.core.model.objects.runtime.Project;
import java.util.ArrayList;
import android.widget.TextView;
import com.talrerel.osmose.android.CatalogServerRule;
import com.talrerel.osmose.android.Screen3d;
import com.talrerel.osmose.android.StartApp;
import com.talrerel.osmose.android.activities.splashscreen.SplashScreenActivity.SplashscreenDownloadMode;
import com.talrerel.osmose.android.jcbordelet.R;
import com.talrerel.osmose.core.model.objects.runtime.views.project.ProjectRecapView;
import java.util.List;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J8: the cart's rows: quantity, removal and the total price. */
@RunWith(RobolectricTestRunner.class)
public class CartListTest {
    @Rule
    public final CatalogServerRule server = new CatalogServerRule();

    @Test
    public void quantityChangesTheTotalAndRemoveEmptiesTheCart() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        CatalogServerRule.download(app, SplashscreenDownloadMode.REQUIRED_ONLY);
        CartJobTest.addToCart(1L);

        Activity activity = Robolectric.buildActivity(CartActivity.class, CartActivity.createIntent(app)).setup().get();
        TextView total = activity.findViewById(R.id.fragment_cart_total);
        // contentEquals compares the CharSequence as it is, which may be spanned, so the wait does
        // not depend on toString.
        CatalogServerRule.runUntil(() -> "Total: EUR 899".contentEquals(total.getText()), 60_000);
        assertEquals("Total: EUR 899", total.getText().toString());
        // the row's reference, its label in bold
        Spanned reference = (Spanned) ((TextView) activity.findViewById(R.id.item_cart_details_main_reference)).getText();
        assertEquals("Reference : SOFA-01", reference.toString());
        // Takes the first StyleSpan and checks that it is bold and covers exactly the label, not
        // the reference value.
        StyleSpan bold = reference.getSpans(0, reference.length(), StyleSpan.class)[0];
        assertEquals(Typeface.BOLD, bold.getStyle());
        assertEquals("Reference : ", reference.subSequence(reference.getSpanStart(bold), reference.getSpanEnd(bold)).toString());

        // the quantity typed in the row, then its validate button
        EditText quantity = activity.findViewById(R.id.item_cart_quantity);
        // The field gets focus before the text is set, as it would when a user types in it.
        quantity.requestFocus();
        quantity.setText("3");
        activity.findViewById(R.id.item_cart_quantity_validator).performClick();
        // Worked numbers: one sofa costs 899, so quantity 3 gives 3 × 899 = 2697. The wait needs
        // both the model's quantity and the shown total.
        CatalogServerRule.runUntil(() -> cart().get(0).getQuantity() == 3 && "Total: EUR 2697".contentEquals(total.getText()), 60_000);
        assertEquals(3, cart().get(0).getQuantity());
        assertEquals("Total: EUR 2697", total.getText().toString());

        // the row's remove button asks first
        activity.findViewById(R.id.item_cart_button_remove).performClick();
        // isShowing is checked as well because getLatestDialog can return an earlier dialog that
        // was already dismissed.
        CatalogServerRule.runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 60_000);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.remove_from_cart), ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        CatalogServerRule.runUntil(() -> cart().isEmpty()
                && StartApp.texts(activity.getWindow().getDecorView()).contains(activity.getString(R.string.sentence_empty_cart)), 60_000);
        assertTrue(cart().isEmpty());
        // With no rows left, the send button is disabled.
        assertFalse(activity.findViewById(R.id.fragment_cart_button_send).isEnabled());
        assertTrue(StartApp.texts(activity.getWindow().getDecorView()).contains(activity.getString(R.string.sentence_empty_cart)));
    }

    @Test
    public void toolbarItemEmptiesTheCartAfterItsQuestion() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        CatalogServerRule.download(app, SplashscreenDownloadMode.REQUIRED_ONLY);
        CartJobTest.addToCart(1L);
        CartJobTest.addToCart(2L);
        Activity activity = Robolectric.buildActivity(CartActivity.class, CartActivity.createIntent(app)).setup().get();
        TextView total = activity.findViewById(R.id.fragment_cart_total);
        // Products 1 and 2 together total 1098, which is 899 for the sofa plus 199. The wait also
        // needs the menu item to be enabled, which only happens once the rows are counted.
        CatalogServerRule.runUntil(() -> "Total: EUR 1098".contentEquals(total.getText()) && activity.findViewById(R.id.menu_empty_cart).isEnabled(), 60_000);
        // The toolbar item is found by its shown title, and its id confirms it is the empty-cart
        // item and not another view with the same text.
        View item = StartApp.shown(activity, activity.getString(R.string.empty));
        assertEquals(R.id.menu_empty_cart, item.getId());
        assertTrue(item.isEnabled());

        // Cancel keeps both rows
        item.performClick();
        CatalogServerRule.runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 60_000);
        AlertDialog cancelled = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.empty_cart), ((TextView) cancelled.findViewById(android.R.id.message)).getText().toString());
        cancelled.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        CatalogServerRule.runUntil(() -> !cancelled.isShowing(), 60_000);
        // After the dialog closes, settle lets the queued work run before the rows are counted.
        settle();
        assertEquals(2, cart().size());
        assertTrue(StartApp.texts(activity.getWindow().getDecorView()).containsAll(List.of("Reference : SOFA-01", "Reference : TABLE-01")));

        // Empty removes every row and disables the item
        item.performClick();
        // The previous dialog stays the latest one until a new one shows, so the wait asks for a
        // dialog other than the cancelled one.
        CatalogServerRule.runUntil(() -> ShadowDialog.getLatestDialog() != cancelled && ShadowDialog.getLatestDialog().isShowing(), 60_000);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        CatalogServerRule.runUntil(() -> cart().isEmpty() && !activity.findViewById(R.id.menu_empty_cart).isEnabled() && total.getVisibility() != View.VISIBLE
                && StartApp.texts(activity.getWindow().getDecorView()).contains(activity.getString(R.string.sentence_empty_cart)), 60_000);
        assertFalse(activity.findViewById(R.id.menu_empty_cart).isEnabled());
        // The total is hidden as INVISIBLE, not GONE, so the check would fail if its layout space
        // were released.
        assertEquals(View.INVISIBLE, total.getVisibility());
    }

    @Test
    public void toolbarItemIsDisabledOnAnEmptyCart() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        CatalogServerRule.download(app, SplashscreenDownloadMode.REQUIRED_ONLY);
        Activity activity = Robolectric.buildActivity(CartActivity.class, CartActivity.createIntent(app)).setup().get();
        CatalogServerRule.runUntil(() -> StartApp.texts(activity.getWindow().getDecorView()).contains(activity.getString(R.string.sentence_empty_cart)), 60_000);
        assertFalse(StartApp.shown(activity, activity.getString(R.string.empty)).isEnabled());
    }

    /** What the 3D screen's recap adds to the cart for a project of two products (OpenCartAction). */
    private static void addProjectToCart(long... furnitureIds) throws Exception {
        // Builds a project holding the given products and turns each basic configuration into a
        // recap view with classicUsage.
        Project project = Screen3d.projectOf(furnitureIds);
        List<ProjectRecapView> views = new ArrayList<>();
        for (Configuration configuration : project.basicConfigurations()) views.add(ProjectRecapView.classicUsage(configuration, project));
        SubscriptionBag bag = new SubscriptionBag();
        Throwable[] error = new Throwable[1];
        boolean[] saved = new boolean[1];
        ((CartHelper) AppController.Companion.getCart()).saveItems(bag, () -> saved[0] = true, e -> error[0] = e, views, null, false);
        CatalogServerRule.runUntil(() -> saved[0] || error[0] != null, 60_000);
        if (error[0] != null) throw new AssertionError(error[0]);
    }

    @Test
    public void projectRowRemovesTheWholeProject() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        CatalogServerRule.download(app, SplashscreenDownloadMode.REQUIRED_ONLY);
        addProjectToCart(1L, 2L);
        Activity activity = Robolectric.buildActivity(CartActivity.class, CartActivity.createIntent(app)).setup().get();
        // The project row's name view only exists once the project's rows are built, so the test
        // waits for it.
        CatalogServerRule.runUntil(() -> activity.findViewById(R.id.item_cart_project_name) != null, 60_000);
        // A project of two products gives two cart entries.
        assertEquals(2, cart().size());

        // The remove button is searched within the name view's parent, so the project row's button
        // is pressed and not one of the product rows'.
        View projectRow = (View) activity.findViewById(R.id.item_cart_project_name).getParent();
        projectRow.findViewById(R.id.item_cart_button_remove).performClick();
        CatalogServerRule.runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 60_000);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After confirmation both products leave the cart, which shows that the project row
        // removes the whole project.
        CatalogServerRule.runUntil(() -> cart().isEmpty(), 60_000);
        assertTrue(cart().isEmpty());
    }
}
