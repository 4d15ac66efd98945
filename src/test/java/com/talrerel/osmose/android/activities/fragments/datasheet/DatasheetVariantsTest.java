/*
 * Checks that a bed's datasheet shows its extra sheet field and that a variant chosen in the cart
 * reaches the cart entry. The test opens product 3's sheet and adds it to the cart. It then builds
 * a CartActivity from the datasheet activity and changes the variant through the spinner, waiting
 * at each step for the result to show up.
 */
package com.talrerel.osmose.android.activities.fragments.datasheet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.Spinner;
import com.talrerel.osmose.android.CatalogServerRule;
import com.talrerel.osmose.android.StartApp;
import com.talrerel.osmose.android.activities.CartActivity;
import com.talrerel.osmose.android.activities.CatalogActivity;
import com.talrerel.osmose.android.jcbordelet.R;
import java.util.List;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J9: a product's sheet fields and variants, as the datasheet and the cart show them (the bed: stubs/server/data). */
@RunWith(RobolectricTestRunner.class)
public class DatasheetVariantsTest {
    @Rule
    public final CatalogServerRule server = new CatalogServerRule();

    /**
     * The bed's datasheet shows its product-sheet field (dynamic_field_link to product_sheet_field) in its details; added
     * to the cart from there, it carries its default variant, and the cart's variant spinner lists its two variants
     * (furniture_variants_link): a variant picked there becomes the product's.
     */
    @Test
    public void theDatasheetShowsTheFieldAndTheCartsSpinnerPicksTheVariant() throws Exception {
        CatalogActivity activity = StartApp.openDatasheet(RuntimeEnvironment.getApplication(), 3L);
        View root = activity.getWindow().getDecorView();
        // The field's value is waited for first; its label is then read from the same screen.
        CatalogServerRule.runUntil(() -> StartApp.findText(root, "5 years") != null, 60_000);
        assertTrue(StartApp.texts(root).contains("Warranty:"));

        StartApp.clickText(root, activity.getString(R.string.add_to_cart));
        CatalogServerRule.runUntil(() -> StartApp.cart().size() == 1, 60_000);
        // Before any choice is made, the entry carries the default variant.
        assertEquals("160 x 200", StartApp.cart().get(0).getConfiguration().furniture().currentVariant().name());

        // setup drives the cart activity through its lifecycle up to a visible state, so its list
        // can be built and read.
        Activity cart = Robolectric.buildActivity(CartActivity.class, CartActivity.createIntent(activity)).setup().get();
        // The spinner is used only once the variant row is also visible, so both conditions are
        // waited for together.
        CatalogServerRule.runUntil(() -> cart.findViewById(R.id.item_cart_furniture_variant_spinner) != null
                && cart.findViewById(R.id.item_cart_variant_layout).getVisibility() == View.VISIBLE, 60_000);
        Spinner spinner = cart.findViewById(R.id.item_cart_furniture_variant_spinner);
        // The spinner lists the variants in order, with the default first.
        assertEquals(List.of("160 x 200", "180 x 200"), List.of(spinner.getItemAtPosition(0).toString(), spinner.getItemAtPosition(1).toString()));
        StartApp.settle();
        spinner.setSelection(1);
        // Index 1 is 180 x 200; the pick is checked through the cart's stored configuration rather
        // than through the spinner.
        CatalogServerRule.runUntil(() -> "180 x 200".equals(StartApp.cart().get(0).getConfiguration().furniture().currentVariant().name()), 60_000);
    }
}
