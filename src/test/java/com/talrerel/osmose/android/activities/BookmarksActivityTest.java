/*
 * Robolectric tests of the bookmarks screen, opened through an intent with the reorder-to-front
 * flag. One test binds the app services with nothing bookmarked and expects the empty view, whose
 * button leads to CatalogActivity. The other bookmarks the sofa (id 1) from its datasheet, expects
 * it in a newly opened list, then unbookmarks it from the same datasheet and expects a fresh list
 * to be empty. Each step waits on the bookmark state in BookmarksHelper before it opens the list,
 * so the list is built from the state already stored.
 */
package com.talrerel.osmose.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import com.talrerel.osmose.android.CatalogServerRule;
import com.talrerel.osmose.android.StartApp;
import com.talrerel.osmose.android.jcbordelet.R;
import com.talrerel.osmose.core.model.objects.server.Furniture;
import app.catalog.actions.BookmarksHelper;
import app.data.cached.DataLayerManager;
import java.util.Collections;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J10: the bookmarks, opened as the drawer's bookmarks entry opens them. */
@RunWith(RobolectricTestRunner.class)
public class BookmarksActivityTest {
    @Rule
    public final CatalogServerRule server = new CatalogServerRule();

    private BookmarksActivity open(Context app) {
        // Every test opens the screen through this intent, so each one sees the same flags.
        Intent intent = new Intent(app, BookmarksActivity.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        return Robolectric.buildActivity(BookmarksActivity.class, intent).setup().get();
    }

    @Test
    public void emptyBookmarksOfferTheCatalogue() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Only the app services are bound: no catalogue download and no bookmark, so the screen
        // has nothing to list.
        StartApp.bindAppServices(app);
        BookmarksActivity activity = open(app);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.findViewById(android.R.id.empty).getVisibility());
        // performClick returns true only when a click listener ran, so this also checks that the
        // empty view's button is wired.
        assertTrue(activity.findViewById(R.id.fragment_bookmarks_empty_button).performClick());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CatalogActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void listsTheFurnitureBookmarkedFromItsDatasheet() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        CatalogActivity datasheet = StartApp.openDatasheet(app, 1L);
        // blockingFirst waits for the first emission. The Furniture object is needed because
        // BookmarksHelper checks bookmarks by Furniture, not by id.
        Furniture sofa = DataLayerManager.Companion.getInstance().getFurnitures().furnituresByIds(Collections.singletonList(1L)).blockingFirst();
        View root = datasheet.getWindow().getDecorView();
        StartApp.waitAndClick(root, datasheet.getString(R.string.favorite));
        // The bookmark is written asynchronously, so the test polls for it, within the 60_000
        // limit used throughout, before it opens the list.
        CatalogServerRule.runUntil(() -> BookmarksHelper.INSTANCE.isBookmarked(sofa), 60_000);

        BookmarksActivity activity = open(app);
        View list = activity.getWindow().getDecorView();
        CatalogServerRule.runUntil(() -> StartApp.findText(list, "Lina sofa") != null, 60_000);
        assertEquals(View.GONE, activity.findViewById(android.R.id.empty).getVisibility());

        // the datasheet's bookmark button, clicked again, removes it
        StartApp.clickText(root, datasheet.getString(R.string.favorite));
        CatalogServerRule.runUntil(() -> !BookmarksHelper.INSTANCE.isBookmarked(sofa), 60_000);
        // A new activity is built instead of reusing the first, so the empty view is checked on a
        // list built after the removal.
        BookmarksActivity emptied = open(app);
        CatalogServerRule.runUntil(() -> emptied.findViewById(android.R.id.empty).getVisibility() == View.VISIBLE, 60_000);
        assertNull(StartApp.findText(emptied.getWindow().getDecorView(), "Lina sofa"));
    }
}
