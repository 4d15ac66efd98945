package com.talrerel.osmose.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import com.talrerel.osmose.android.StartApp;
import com.talrerel.osmose.android.jcbordelet.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J10: the bookmarks open from the drawer's bookmarks entry. */
@RunWith(RobolectricTestRunner.class)
public class BookmarksActivityTest {

    @Test
    public void emptyBookmarksOfferTheCatalogue() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        StartApp.bindAppServices(app);
        Intent intent = new Intent(app, BookmarksActivity.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        BookmarksActivity activity = Robolectric.buildActivity(BookmarksActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View empty = activity.findViewById(android.R.id.empty);
        System.out.println("EMPTY VISIBLE " + (empty.getVisibility() == View.VISIBLE));
        assertTrue(activity.findViewById(R.id.fragment_bookmarks_empty_button).performClick());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CatalogActivity.class.getName(), next.getComponent().getClassName());
    }
}
