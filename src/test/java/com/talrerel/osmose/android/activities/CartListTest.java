package com.talrerel.osmose.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import androidx.appcompat.app.AlertDialog;
import org.robolectric.shadows.ShadowDialog;
import android.widget.EditText;
import android.widget.TextView;
import app.cache.capture.CartMigration;
import app.cache.capture.StorageDatabase;
import app.core.common.data.database.AppDatabaseHolder;
import com.talrerel.osmose.android.CatalogServerRule;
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

    private static List<ProjectRecapView> cart() {
        return ((CartMigration) AppDatabaseHolder.Companion.instance().getCaptureStore()
                .get(StorageDatabase.StorageType.CART)).items().toList().blockingGet();
    }

    @Test
    public void quantityChangesTheTotalAndRemoveEmptiesTheCart() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        CatalogServerRule.download(app, SplashscreenDownloadMode.REQUIRED_ONLY);
        CartJobTest.addToCart(1L);

        Activity activity = Robolectric.buildActivity(CartActivity.class, CartActivity.createIntent(app)).setup().get();
        ProjectsJobTest.settle();
        TextView total = activity.findViewById(R.id.fragment_cart_total);
        assertEquals("Total: EUR 899", total.getText().toString());

        // the quantity typed in the row, then its validate button
        EditText quantity = activity.findViewById(R.id.item_cart_quantity);
        quantity.requestFocus();
        quantity.setText("3");
        activity.findViewById(R.id.item_cart_quantity_validator).performClick();
        ProjectsJobTest.settle();
        assertEquals(3, cart().get(0).getQuantity());
        assertEquals("Total: EUR 2697", total.getText().toString());

        // the row's remove button asks first
        activity.findViewById(R.id.item_cart_button_remove).performClick();
        ProjectsJobTest.settle();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.remove_from_cart), ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ProjectsJobTest.settle();
        assertTrue(cart().isEmpty());
        assertFalse(activity.findViewById(R.id.fragment_cart_button_send).isEnabled());
        assertTrue(ProjectsJobTest.texts(activity).contains(activity.getString(R.string.sentence_empty_cart)));
    }
}
