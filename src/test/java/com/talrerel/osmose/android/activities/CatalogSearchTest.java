/*
 * Robolectric tests of the catalogue's search panel inside "Living room". openSearch waits for the
 * search button's listener, presses it and waits for the grid's EditText fields. The tests then
 * fill fields by their position, apply the search and poll until the expected products appear and
 * the excluded ones are gone. The advanced button adds fields, reference at index 1 and the
 * width's minimum and maximum at indexes 2 and 3, so the indexes depend on the grid's field order.
 */
package com.talrerel.osmose.android.activities;

import static com.talrerel.osmose.android.StartApp.findText;
import static com.talrerel.osmose.android.StartApp.waitAndClick;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import com.talrerel.osmose.android.CatalogServerRule;
import com.talrerel.osmose.android.StartApp;
import com.talrerel.osmose.android.jcbordelet.R;
import java.util.List;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J4: the catalogue's search panel (its bottom bar's search button): search by text, the results listed. */
@RunWith(RobolectricTestRunner.class)
public class CatalogSearchTest {
    @Rule
    public final CatalogServerRule server = new CatalogServerRule();

    private CatalogActivity openLivingRoom() throws Exception {
        CatalogActivity activity = StartApp.openCatalogue(RuntimeEnvironment.getApplication());
        waitAndClick(activity.getWindow().getDecorView(), "Living room");
        // "Sofas" appearing shows that the subcategories have loaded before any search starts.
        CatalogServerRule.runUntil(() -> findText(activity.getWindow().getDecorView(), "Sofas") != null, 60_000);
        return activity;
    }

    /** Opens the search panel and waits for its fields. */
    private static ViewGroup openSearch(CatalogActivity activity) throws Exception {
        View search = activity.findViewById(R.id.fragment_catalog_search_button);
        // The button is pressed only after it has a click listener, because performClick does
        // nothing before the listener is set.
        CatalogServerRule.runUntil(search::hasOnClickListeners, 60_000);
        search.performClick();
        ViewGroup grid = activity.findViewById(R.id.string_search_grid);
        // The grid fills asynchronously, so a lookup right after the click could find no fields.
        CatalogServerRule.runUntil(() -> fields(grid).size() > 0, 60_000);
        return grid;
    }

    /** The grid's text fields. */
    private static List<EditText> fields(ViewGroup grid) {
        // viewsOf collects the views of the given class under the grid, in the order the field
        // indexes below depend on.
        return StartApp.viewsOf(grid, EditText.class);
    }

    @Test
    public void searchesByTextAndListsTheResults() throws Exception {
        CatalogActivity activity = openLivingRoom();
        ViewGroup grid = openSearch(activity);
        // Index 0 is the plain text field. "XL" matches only the XL sofa's name, so the other sofa
        // must be missing from the results.
        fields(grid).get(0).setText("XL");
        activity.findViewById(R.id.string_search_apply).performClick();
        View root = activity.getWindow().getDecorView();
        CatalogServerRule.runUntil(() -> findText(root, "Lina XL sofa") != null && findText(root, "Lina sofa") == null, 60_000);
    }

    @Test
    public void advancedSearchFiltersByReference() throws Exception {
        CatalogActivity activity = openLivingRoom();
        ViewGroup grid = openSearch(activity);
        activity.findViewById(R.id.string_search_advanced).performClick(); // the name and reference fields
        CatalogServerRule.runUntil(() -> fields(grid).size() > 1, 60_000);
        // "TABLE" in the reference field keeps the coffee table and excludes both sofas.
        fields(grid).get(1).setText("TABLE");
        activity.findViewById(R.id.string_search_apply).performClick();
        View root = activity.getWindow().getDecorView();
        CatalogServerRule.runUntil(() -> findText(root, "Oka coffee table") != null
                && findText(root, "Lina sofa") == null && findText(root, "Lina XL sofa") == null, 60_000);
    }

    /** The catalogue turns its width search on (x_search_enabled): the advanced search offers the width's range, under the catalogue's name for it. */
    @Test
    public void advancedSearchFiltersByWidth() throws Exception {
        CatalogActivity activity = openLivingRoom();
        ViewGroup grid = openSearch(activity);
        activity.findViewById(R.id.string_search_advanced).performClick();
        CatalogServerRule.runUntil(() -> fields(grid).size() > 3, 60_000); // name, reference, the width's minimum and maximum
        // The label is checked against the app's default length string.
        assertNotNull(findText(grid, activity.getString(R.string.length))); // the catalogue names no x axis: the default name
        // Range 210 to 250: only the XL sofa, at 240, falls inside, so the other sofa and the
        // coffee table must be missing.
        fields(grid).get(2).setText("210");
        fields(grid).get(3).setText("250");
        activity.findViewById(R.id.string_search_apply).performClick();
        View root = activity.getWindow().getDecorView();
        CatalogServerRule.runUntil(() -> findText(root, "Lina XL sofa") != null // 240 wide
                && findText(root, "Lina sofa") == null && findText(root, "Oka coffee table") == null, 60_000);
    }
}
