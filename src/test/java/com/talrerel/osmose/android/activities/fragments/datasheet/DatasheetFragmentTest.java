/*
 * Opens furniture datasheets through StartApp.openDatasheet in a Robolectric run and drives them
 * through their visible texts and views. Each test opens a sheet and waits with
 * CatalogServerRule.runUntil for its content to appear. It then clicks a button and checks the
 * effect: the cart's content, a fragment now shown, or the intent that was started. The two
 * private helpers walk the fragment tree recursively, one looking for the album fragment's tag and
 * the other for a DatasheetFragment instance.
 */
package com.talrerel.osmose.android.activities.fragments.datasheet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import com.talrerel.osmose.android.CatalogServerRule;
import com.talrerel.osmose.android.StartApp;
import com.talrerel.osmose.android.activities.CatalogActivity;
import com.talrerel.osmose.android.jcbordelet.R;
import java.util.ArrayList;
import java.util.List;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J9: the datasheet of a downloaded furniture, opened as the app opens it, and its buttons. */
@RunWith(RobolectricTestRunner.class)
public class DatasheetFragmentTest {
    @Rule
    public final CatalogServerRule server = new CatalogServerRule();

    /** Whether the fragment or one of its children shows the album. */
    private static boolean hasAlbum(Fragment f) {
        // Depth-first: this fragment's own child manager is checked for the album tag first, then
        // each child is searched in turn; a fragment with no children yields false.
        if (f.getChildFragmentManager().findFragmentByTag("FurnitureAlbumFragmentTag") != null) return true;
        for (Fragment c : f.getChildFragmentManager().getFragments()) if (hasAlbum(c)) return true;
        return false;
    }

    /** The sofa's datasheet, opened by CatalogActivity.startDatasheet as the app does. */
    private CatalogActivity openDatasheet() throws Exception {
        // Product 1 is the sofa, and its name appearing anywhere under the decor view is taken as
        // the sign that the sheet has loaded, so callers may read its texts at once.
        CatalogActivity activity = StartApp.openDatasheet(RuntimeEnvironment.getApplication(), 1L);
        CatalogServerRule.runUntil(() -> StartApp.findText(activity.getWindow().getDecorView(), "Lina sofa") != null, 60_000);
        return activity;
    }

    @Test
    public void datasheetShowsThePriceAndAddsToTheCart() throws Exception {
        CatalogActivity activity = openDatasheet();
        List<String> texts = new ArrayList<>();
        StartApp.collectTexts(activity.getWindow().getDecorView(), texts);
        // The price is matched as a substring (899), so currency formatting does not matter; the
        // second check fails if a tag such as <b> reaches the screen as literal text instead of
        // being rendered.
        assertTrue("no price shown: " + texts, texts.stream().anyMatch(t -> t.contains("899")));
        assertTrue("markup shown as text: " + texts, texts.stream().noneMatch(t -> t.contains("<b>")));
        StartApp.clickText(activity.getWindow().getDecorView(), activity.getString(R.string.add_to_cart));
        CatalogServerRule.runUntil(() -> StartApp.cart().size() == 1, 60_000);
        // One click must add exactly one entry, and its furniture reference identifies it as the
        // sofa.
        assertEquals("SOFA-01", StartApp.cart().get(0).getConfiguration().furniture().reference());
    }

    @Test
    public void albumPhotoOpensTheAlbum() throws Exception {
        CatalogActivity activity = openDatasheet();
        // The photo view exists only once the sheet's album has loaded, so it is waited for before
        // being looked up.
        CatalogServerRule.runUntil(() -> activity.findViewById(R.id.item_simple_photo_photo) != null, 60_000);
        View photo = activity.findViewById(R.id.item_simple_photo_photo);
        while (!photo.hasOnClickListeners()) photo = (View) photo.getParent();
        photo.performClick();
        // The album can be nested at any depth, so every top-level fragment is searched with
        // hasAlbum.
        CatalogServerRule.runUntil(() -> activity.getSupportFragmentManager().getFragments().stream()
                .anyMatch(DatasheetFragmentTest::hasAlbum), 60_000);
    }

    /** The datasheet shown again by its stack (the kept fragment, in a new view) shows its album's photos again. */
    @Test
    public void theDatasheetShownAgainShowsItsAlbum() throws Exception {
        CatalogActivity activity = openDatasheet();
        CatalogServerRule.runUntil(() -> activity.findViewById(R.id.item_simple_photo_photo) != null, 60_000);
        // Re-adding the same instance keeps the fragment object but destroys its view and builds a
        // new one; commitNow runs each transaction at once, so the removal is complete before the
        // instance goes back into its former container, whose id getId returns.
        Fragment datasheet = datasheet(activity.getSupportFragmentManager().getFragments());
        FragmentManager manager = datasheet.getParentFragmentManager();
        int container = datasheet.getId();
        manager.beginTransaction().remove(datasheet).commitNow();
        manager.beginTransaction().replace(container, datasheet).commitNow();
        // The test passes only if the photo reappears in the recreated view.
        CatalogServerRule.runUntil(() -> activity.findViewById(R.id.item_simple_photo_photo) != null, 60_000);
    }

    private static Fragment datasheet(List<Fragment> fragments) {
        for (Fragment f : fragments) {
            // Returns the first DatasheetFragment met in a depth-first walk, or null when no
            // fragment in the tree is one.
            Fragment found = f instanceof DatasheetFragment ? f : datasheet(f.getChildFragmentManager().getFragments());
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void webButtonOpensTheProductsPage() throws Exception {
        // Product 2 is the coffee table, whose sheet carries the website button.
        CatalogActivity activity = StartApp.openDatasheet(RuntimeEnvironment.getApplication(), 2L);
        View root = activity.getWindow().getDecorView();
        StartApp.waitAndClick(root, activity.getString(R.string.see_on_website));
        // getNextStartedActivity hands back the intent the click started, which must be a view
        // action on the product's page.
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://www.example.com/oka-coffee-table", browser.getDataString());
    }
}
