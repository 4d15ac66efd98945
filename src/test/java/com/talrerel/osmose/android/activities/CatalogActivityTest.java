/*
 * Robolectric tests of the catalogue's browsing, started from its top level. One test clicks from
 * "Living room" through "Sofas" to the sofa's datasheet and waits for its bookmark button and its
 * reference. The other presses the category's see-all button and expects products from several
 * subcategories but none from another room.
 */
package com.talrerel.osmose.android.activities;

import static com.talrerel.osmose.android.StartApp.findText;
import static com.talrerel.osmose.android.StartApp.waitAndClick;
import static org.junit.Assert.assertNull;

import android.view.View;
import com.talrerel.osmose.android.CatalogServerRule;
import com.talrerel.osmose.android.StartApp;
import com.talrerel.osmose.android.jcbordelet.R;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J4: the catalogue opens at its top level (the drawer's catalogue entry) and browses down to the products. */
@RunWith(RobolectricTestRunner.class)
public class CatalogActivityTest {
    @Rule
    public final CatalogServerRule server = new CatalogServerRule();

    @Test
    public void browsesFromTheMainCategoriesToTheProducts() throws Exception {
        // openCatalogue returns the catalogue's activity. Every step after it waits for text to
        // appear because the content loads asynchronously.
        CatalogActivity activity = StartApp.openCatalogue(RuntimeEnvironment.getApplication());
        View root = activity.getWindow().getDecorView();
        waitAndClick(root, "Living room");
        waitAndClick(root, "Sofas");
        // Waits until the sofa list has loaded, shown by the XL sofa's entry, before the click on
        // the other sofa.
        CatalogServerRule.runUntil(() -> findText(root, "Lina XL sofa") != null, 60_000);
        waitAndClick(root, "Lina sofa");
        // the product's datasheet, on the catalogue's own stack: its bookmark button and the product's reference
        CatalogServerRule.runUntil(() -> findText(root, activity.getString(R.string.favorite)) != null, 60_000);
        // The datasheet counts as open when both the favourite label and the product's reference
        // are on screen.
        CatalogServerRule.runUntil(() -> findText(root, "SOFA-01") != null, 60_000);
    }

    @Test
    public void seeAllListsTheProductsOfEverySubcategory() throws Exception {
        CatalogActivity activity = StartApp.openCatalogue(RuntimeEnvironment.getApplication());
        View root = activity.getWindow().getDecorView();
        waitAndClick(root, "Living room");
        CatalogServerRule.runUntil(() -> findText(root, "Coffee tables") != null, 60_000);
        View seeAll = activity.findViewById(R.id.fragment_catalog_all_button);
        // The see-all button may exist before it is shown, so the click waits until isShown is
        // true.
        CatalogServerRule.runUntil(seeAll::isShown, 60_000);
        seeAll.performClick();
        // the sofas' and the coffee tables' products in one list, without the bedroom's
        CatalogServerRule.runUntil(() -> findText(root, "Lina sofa") != null && findText(root, "Oka coffee table") != null, 60_000);
        // The bed belongs to another room, so its absence shows the list is limited to the
        // category that was opened.
        assertNull(findText(root, "Nuit bed"));
    }
}
