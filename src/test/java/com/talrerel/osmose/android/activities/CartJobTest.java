/*
 * Tests the cart screen under Robolectric. Each test downloads the required catalogue data, puts
 * product 1 in the cart through the same loader call the catalogue uses, then opens CartActivity
 * and waits until the product's reference is listed. The send button must start an HTML e-mail
 * intent. Cycling the activity's lifecycle afterwards stands in for returning from the mail app,
 * which raises the offer to empty the cart. The order matters: the download comes before the add,
 * the add before the screen opens, and the send before the lifecycle cycle.
 */
package com.talrerel.osmose.android.activities;

import static com.talrerel.osmose.android.StartApp.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import androidx.appcompat.app.AlertDialog;
import app.cart.recap.CartHelper;
import app.cart.recap.ConfigurationCartSaver;
import app.configurator2.ProjectLoader;
import app.configurator2.SubscriptionBag;
import app.controller2.AppController;
import com.talrerel.osmose.android.CatalogServerRule;
import com.talrerel.osmose.android.StartApp;
import com.talrerel.osmose.android.activities.splashscreen.SplashScreenActivity.SplashscreenDownloadMode;
import com.talrerel.osmose.android.jcbordelet.R;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** J8: the cart lists what was added to it and sends it as a quote by e-mail, then offers to empty itself (other ways: QuoteSendingTest). */
@RunWith(RobolectricTestRunner.class)
public class CartJobTest {
    /**
     * JUnit builds a new test object for each test method, so every test gets its own rule
     * instance.
     */
    @Rule
    public final CatalogServerRule server = new CatalogServerRule();

    /** What the catalogue's "add to cart" runs for a product (CatalogControllerParametric). */
    static void addToCart(long furnitureId) throws Exception {
        // One-element arrays let the callbacks below write results, because lambdas may only
        // capture effectively final locals; this thread then polls them.
        boolean[] added = new boolean[1];
        Throwable[] error = new Throwable[1];
        // The same bag goes to the loader and to the saver, so both keep their subscriptions in
        // one place.
        SubscriptionBag bag = new SubscriptionBag();
        // The configuration read for the id is handed to a ConfigurationCartSaver built on the
        // app's cart. The product counts as added only when that saver's success callback runs. A
        // failure from the loader or from the saver is stored in error.
        ProjectLoader.INSTANCE.readConfiguration(furnitureId, null, bag,
                new ConfigurationCartSaver<>((CartHelper) AppController.Companion.getCart(), bag, () -> added[0] = true, e -> error[0] = e),
                e -> error[0] = e);
        // Waits up to 60 s for either outcome. A stored error is rethrown as the cause of an
        // AssertionError, so its stack shows in the report.
        CatalogServerRule.runUntil(() -> added[0] || error[0] != null, 60_000);
        if (error[0] != null) throw new AssertionError(error[0]);
    }

    @Test
    public void cartIsSentByEmail() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        CatalogServerRule.download(app, SplashscreenDownloadMode.REQUIRED_ONLY);
        addToCart(1L);

        // setup() runs the activity through create, start and resume. The controller is kept so
        // the test can drive later lifecycle steps.
        ActivityController<CartActivity> screen = Robolectric.buildActivity(CartActivity.class, CartActivity.createIntent(app)).setup();
        Activity activity = screen.get();
        // The list fills from background work, so the collected screen texts are polled until the
        // reference appears.
        CatalogServerRule.runUntil(() -> StartApp.texts(activity.getWindow().getDecorView()).toString().contains("SOFA-01"), 60_000);
        assertTrue(StartApp.texts(activity.getWindow().getDecorView()).toString().contains("SOFA-01"));
        activity.findViewById(R.id.fragment_cart_button_send).performClick();
        // peekNextStartedActivity leaves the intent queued, so the following
        // getNextStartedActivity still returns it.
        CatalogServerRule.runUntil(() -> shadowOf(activity).peekNextStartedActivity() != null, 60_000);

        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertNotNull("no e-mail was started", mail);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
        assertEquals("text/html", mail.getType());
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).length() > 0);
        // String.valueOf accepts whatever type the body extra holds. A missing body becomes the
        // text null, which then fails the contains check.
        String body = String.valueOf(mail.getExtras().get(Intent.EXTRA_TEXT));
        assertTrue(body, body.contains("SOFA-01") && body.contains("899"));

        // back from the mail app, the cart offers to empty itself
        screen.pause().stop().restart().start().resume();
        // Runs the looper and lets background threads work, so the dialog raised on return has
        // time to show.
        settle();
        // getLatestDialog returns the most recently shown dialog, which must be the emptying
        // offer.
        AlertDialog empty = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(empty.isShowing());
        empty.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        CatalogServerRule.runUntil(() -> StartApp.cart().isEmpty(), 60_000);
        assertTrue(StartApp.cart().isEmpty());
    }

    /** The offer to empty the cart, closed with back, keeps the cart and is not made again on the next return. */
    @Test
    public void cartEmptyingOfferClosedWithBackIsNotMadeAgain() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        CatalogServerRule.download(app, SplashscreenDownloadMode.REQUIRED_ONLY);
        addToCart(1L);

        ActivityController<CartActivity> screen = Robolectric.buildActivity(CartActivity.class, CartActivity.createIntent(app)).setup();
        Activity activity = screen.get();
        CatalogServerRule.runUntil(() -> StartApp.texts(activity.getWindow().getDecorView()).toString().contains("SOFA-01"), 60_000);
        activity.findViewById(R.id.fragment_cart_button_send).performClick();
        CatalogServerRule.runUntil(() -> shadowOf(activity).peekNextStartedActivity() != null, 60_000);
        assertNotNull("no e-mail was started", shadowOf(activity).getNextStartedActivity());

        // Same return from the mail app as in the first test.
        screen.pause().stop().restart().start().resume();
        settle();
        AlertDialog empty = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(empty.isShowing());
        // onBackPressed dismisses the dialog without choosing either button.
        empty.onBackPressed();
        settle();
        assertFalse(empty.isShowing());

        // A second return to the screen.
        screen.pause().stop().restart().start().resume();
        settle();
        // If a new offer had been shown, it would be the latest dialog and would be showing.
        // Finding the closed one means none was made.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // A size of 1 means the product added before the send is still in the cart.
        assertEquals(1, StartApp.cart().size());
    }
}
