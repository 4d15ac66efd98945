/*
 * Robolectric tests that send a one-product cart through each ProjectOutputType sender and check
 * what each one produces: a started activity, a dialog, a page laid out off-screen, a print job, a
 * web cart fragment, or a connector result. Most tests go through sendCart, which downloads the
 * catalogue, fills the cart, puts the sender in AppController's quote cache, opens CartActivity,
 * presses send and polls a per-sender predicate. The quote cache and the connector account
 * preferences are static or persisted, so the @After method clears them. The static
 * PrintedPage.last and PrintService.jobs are reset by the code that reads them. The two
 * partner-import tests skip the cart screen and call the API classes directly.
 */
package com.talrerel.osmose.android.activities;

import static com.talrerel.osmose.android.StartApp.cart;
import static com.talrerel.osmose.android.StartApp.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.print.PrintManager;
import android.widget.EditText;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.appcompat.app.AlertDialog;
import org.robolectric.shadows.ShadowDialog;
import android.webkit.WebView;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;
import android.widget.TextView;
import app.api.ApiServiceProvider;
import app.api.AuthenticationResultParser;
import app.api.PhotoBase64Encoder;
import app.api.QuoteSpiGenerator;
import app.api.SpiSessionProvider;
import app.controller2.AppController;
import app.preferences.AppPreferences;
import app.recap.RecapCartUrl;
import com.talrerel.osmose.core.model.enums.cart.SenderFormField;
import com.talrerel.osmose.core.model.objects.runtime.SenderFormResult;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import app.project.capture.ProjectOutputType;
import com.talrerel.osmose.android.CatalogServerRule;
import com.talrerel.osmose.android.StartApp;
import com.talrerel.osmose.android.activities.splashscreen.SplashScreenActivity.SplashscreenDownloadMode;
import com.talrerel.osmose.android.jcbordelet.R;
import com.talrerel.osmose.android.util.views.TalrerelWebView;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * J8: the cart sent in the other ways a flavour's sender style picks (AppController.quote, read from the
 * setting sender_style_value): the quote web form, the mail with a PDF, the quote form.
 */
@RunWith(RobolectricTestRunner.class)
public class QuoteSendingTest {
    /**
     * JUnit applies this rule around each test; the tests also call the same class's static
     * download and runUntil helpers.
     */
    @Rule
    public final CatalogServerRule server = new CatalogServerRule();

    /**
     * The application context is used to read and write preferences and to resolve the string
     * resources the assertions compare against.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * The quote cache and the preferences outlive a test, so both are reset here. Otherwise the
     * next test would inherit the previous sender or the "demo" connector account, and
     * connectorWithoutAccountOpensItsSettings relies on the account keys being absent.
     */
    @After
    public void flavourSender() {
        AppController.Companion.setQuoteCache(null);
        for (String key : ECOLIX_ACCOUNT) AppPreferences.INSTANCE.remove(app, key);
    }

    private static final String[] ECOLIX_ACCOUNT = {"ECOLIX_LOGIN", "ECOLIX_PASSWORD", "ECOLIX_STORE_CODE"};

    /** The cart screen with one product (SOFA-01), sent in the given way, once the sending shows (sent). */
    private Activity sendCart(ProjectOutputType sender, Predicate<Activity> sent) throws Exception {
        // The catalogue must be in place before CartJobTest.addToCart puts product 1 in the cart,
        // which the screen then lists as SOFA-01.
        CatalogServerRule.download(app, SplashscreenDownloadMode.REQUIRED_ONLY);
        CartJobTest.addToCart(1L);
        // The sender is placed in the cache before the cart screen is built, so the send button
        // takes this way instead of the one the flavour's setting picks.
        AppController.Companion.setQuoteCache(sender);
        // PrintedPage.last is static. Left over from an earlier print or mail test, it would make
        // the printed predicate true before anything is sent.
        PrintedPage.last = null;
        Activity cart = Robolectric.buildActivity(CartActivity.class, CartActivity.createIntent(app)).setup().get();
        // The send button is clicked only once the product's text is in the view tree, so the
        // sending works on a loaded cart. Each poll gives up after 60000 ms.
        CatalogServerRule.runUntil(() -> StartApp.texts(cart.getWindow().getDecorView()).toString().contains("SOFA-01"), 60_000);
        cart.findViewById(R.id.fragment_cart_button_send).performClick();
        // The caller's predicate decides when the sending counts as shown; settle() then runs what
        // is still pending before the activity is returned.
        CatalogServerRule.runUntil(() -> sent.test(cart), 60_000);
        settle();
        return cart;
    }

    /**
     * peekNextStartedActivity leaves the intent in place, so a test can still take it with
     * getNextStartedActivity after this predicate has matched.
     */
    private static boolean started(Activity activity) {
        return shadowOf(activity).peekNextStartedActivity() != null;
    }

    /**
     * The activity argument is unused: ShadowDialog tracks the latest dialog for the whole
     * application, and it must be both present and showing.
     */
    private static boolean dialogShown(Activity activity) {
        return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
    }

    /**
     * True once the PrintedPage shadow has recorded a page loaded with loadDataWithBaseURL during
     * this send.
     */
    private static boolean printed(Activity activity) {
        return PrintedPage.last != null;
    }

    @Test
    public void webFormOpensOnTheProductOfTheCart() throws Exception {
        // The web form is reached by an intent, so the test builds WebViewFormActivity from that
        // same intent to give it the extras the cart put there.
        Activity cart = sendCart(ProjectOutputType.WEBVIEW_URL_PARAMETERS_FORM, QuoteSendingTest::started);
        Intent intent = shadowOf(cart).getNextStartedActivity();
        assertNotNull("the web form was not started", intent);

        WebViewFormActivity form = Robolectric.buildActivity(WebViewFormActivity.class, intent).setup().get();
        // The URL load can lag behind the activity's setup, so the test polls for it before
        // comparing.
        CatalogServerRule.runUntil(() -> shadowOf((TalrerelWebView) form.findViewById(R.id.webview)).getLastLoadedUrl() != null, 60_000);
        settle();
        // the product's short description, reference and name; it has no shade
        assertEquals(form.getString(R.string.sender_webview_main_url) + "?product_ref=Lina+sofa+-+SOFA-01+-+Lina+sofa&color_ref=",
                shadowOf((TalrerelWebView) form.findViewById(R.id.webview)).getLastLoadedUrl());
        // The title ends in " - " with nothing after it, in the same way that color_ref in the URL
        // above is empty.
        assertEquals("Lina sofa - ", ((TextView) form.findViewById(R.id.webviewform_title)).getText().toString());
    }

    /** Keeps the last page that the app laid out off-screen (HtmlDocumentPrinter's), which Robolectric doesn't load. */
    @Implements(WebView.class)
    public static class PrintedPage extends ShadowWebView {
        /**
         * Static so that a test can reach the page without the shadow instance. sendCart resets it
         * before each send.
         */
        static WebView last;
        /**
         * Robolectric injects the WebView that this shadow stands for, so the page itself can be
         * kept.
         */
        @RealObject WebView page;

        @Implementation
        @Override
        protected void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
            // Calling super keeps ShadowWebView recording the loaded data, which the tests read
            // back with getLastLoadDataWithBaseURL.
            super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
            last = page;
        }
    }

    /**
     * The mail waits for the PDF that the cart is printed to: the page laid out off-screen holds the cart.
     * (Robolectric has no PdfDocument, whose native document it can't open, so the PDF itself isn't written here.)
     */
    @Test
    @Config(shadows = PrintedPage.class)
    public void mailWithPdfPrintsTheCartFirst() throws Exception {
        // The mail sender is considered sent once the cart page has been laid out for the PDF, not
        // once an activity starts.
        Activity cart = sendCart(ProjectOutputType.MAIL_WITH_PDF, QuoteSendingTest::printed);
        // The data of the last loadDataWithBaseURL call is the HTML of the printed cart.
        String printed = shadowOf(PrintedPage.last).getLastLoadDataWithBaseURL().data;
        assertTrue(printed, printed.contains("SOFA-01") && printed.contains("EUR 899") && printed.contains("Lina sofa"));
        // No mail intent is started here, because the mail waits for the PDF and the PDF is never
        // written under Robolectric.
        assertNull(shadowOf(cart).getNextStartedActivity());
    }

    @Test
    public void quoteFormAsksTheCustomerThenMailsTheCart() throws Exception {
        // For QUOTE_FORM the send shows an AlertDialog that collects the customer's details.
        Activity cart = sendCart(ProjectOutputType.QUOTE_FORM, QuoteSendingTest::dialogShown);
        AlertDialog form = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) form.findViewById(R.id.fragment_store_form_project_name)).setText("Living room");
        ((EditText) form.findViewById(R.id.fragment_store_form_first_name)).setText("Ana");
        ((EditText) form.findViewById(R.id.fragment_store_form_last_name)).setText("Lopez");
        ((EditText) form.findViewById(R.id.fragment_store_form_room_surface)).setText("20");
        // The e-mail field is kept so that its text can be changed after the first, refused
        // attempt.
        EditText email = form.findViewById(R.id.fragment_store_form_email);
        // An address with no domain part is what the form must refuse in this test.
        email.setText("ana.lopez");
        // First press: the refused field must keep the dialog open and start nothing.
        form.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        // a mandatory field refused: the form stays, nothing is sent
        assertTrue(form.isShowing());
        assertNull(shadowOf(cart).getNextStartedActivity());

        // Once the address is complete, the same positive button goes through.
        email.setText("ana.lopez@example.com");
        form.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The mail starts asynchronously, so the test polls until an activity is started.
        CatalogServerRule.runUntil(() -> started(cart), 60_000);
        assertFalse(form.isShowing());
        Intent mail = shadowOf(cart).getNextStartedActivity();
        assertNotNull("no e-mail was started", mail);
        // String.valueOf turns a missing extra into the text "null", so the assertion below fails
        // with the body as its message instead of throwing.
        String body = String.valueOf(mail.getExtras().get(Intent.EXTRA_TEXT));
        // The first and last names entered in the form are expected to appear together in the
        // body, separated by a space.
        assertTrue(body, body.contains("SOFA-01") && body.contains("Ana Lopez"));
    }

    /** The room surface is not mandatory here (quote_form_room_mandatory): left empty, the form still mails the cart. */
    @Test
    public void quoteFormWithoutTheOptionalRoomSurfaceMailsTheCart() throws Exception {
        // Same path as the test above, but with the room surface left empty and a valid address
        // from the start.
        Activity cart = sendCart(ProjectOutputType.QUOTE_FORM, QuoteSendingTest::dialogShown);
        AlertDialog form = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) form.findViewById(R.id.fragment_store_form_project_name)).setText("Living room");
        ((EditText) form.findViewById(R.id.fragment_store_form_first_name)).setText("Ana");
        ((EditText) form.findViewById(R.id.fragment_store_form_last_name)).setText("Lopez");
        ((EditText) form.findViewById(R.id.fragment_store_form_room_surface)).setText("");
        ((EditText) form.findViewById(R.id.fragment_store_form_email)).setText("ana.lopez@example.com");
        form.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Either event ends the wait. If the form closes without starting a mail, the assertion
        // below fails instead of the poll timing out.
        CatalogServerRule.runUntil(() -> started(cart) || !form.isShowing(), 60_000);
        assertFalse(form.isShowing());
        assertNotNull("no e-mail was started", shadowOf(cart).getNextStartedActivity());
    }

    /** The quote connector from the cart: its confirmation, the request, the quote generated and the cart emptied. */
    @Test
    public void connectorSendsTheCartAfterConfirmationAndEmptiesIt() throws Exception {
        // the connector account that the settings hold
        for (String key : ECOLIX_ACCOUNT) AppPreferences.INSTANCE.setString(app, key, "demo");
        // With the account present, the connector's first dialog is the processing confirmation
        // rather than the request for an account.
        Activity cart = sendCart(ProjectOutputType.CONNECTOR, QuoteSendingTest::dialogShown);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The cart still holds its one product until the confirmation is pressed.
        assertEquals(1, cart().size());
        // This click triggers the request that generates the quote.
        dialog.findViewById(R.id.dialog_processing_confirm_positive).performClick();
        // The cart empties and the result message changes asynchronously, so the test waits for
        // both before checking the message.
        CatalogServerRule.runUntil(() -> cart().isEmpty() && app.getString(R.string.sentence_quote_generated)
                .contentEquals(((TextView) dialog.findViewById(R.id.dialog_processing_result_message)).getText()), 60_000);
        assertEquals(app.getString(R.string.sentence_quote_generated),
                ((TextView) dialog.findViewById(R.id.dialog_processing_result_message)).getText().toString());

        // its result's page: this flavour has none (sender_connector_result_default_url empty), which the app reports
        dialog.findViewById(R.id.dialog_processing_result_button_confirm).performClick();
        // On each poll the window is laid out again before its text is searched, so the failure
        // message can be found once the app shows it.
        CatalogServerRule.runUntil(() -> {
            StartApp.layOut(cart.getWindow().getDecorView(), 1080, 19200);
            return StartApp.findText(cart.getWindow().getDecorView(), app.getString(R.string.sentence_quote_fail)) != null;
        }, 60_000);
        // No result page is opened, since this flavour has no URL for one.
        assertNull(shadowOf(cart).getNextStartedActivity());
        StartApp.shown(cart, app.getString(R.string.sentence_quote_fail));
    }

    /** Keeps the jobs that the app hands the print service, which Robolectric's device doesn't have. */
    @Implements(PrintManager.class)
    public static class PrintService {
        /**
         * The job names handed to the print service. The list is static, so the print test clears
         * it before use.
         */
        static final List<String> jobs = new ArrayList<>();

        @Implementation
        protected PrintJob print(String printJobName, PrintDocumentAdapter documentAdapter, PrintAttributes attributes) {
            // Only the job name is recorded. Null is returned to the app because no real PrintJob
            // exists here.
            jobs.add(printJobName);
            return null;
        }
    }

    /** The printed cart: its page laid out off-screen holds the cart, then goes to the print service once loaded. */
    @Test
    @Config(shadows = {PrintedPage.class, PrintService.class})
    public void printHandsThePrintedCartToThePrintService() throws Exception {
        // The list is static and survives earlier tests, so it is emptied before this one records
        // into it.
        PrintService.jobs.clear();
        sendCart(ProjectOutputType.PRINT, QuoteSendingTest::printed);
        WebView page = PrintedPage.last;
        String printed = shadowOf(page).getLastLoadDataWithBaseURL().data;
        assertTrue(printed, printed.contains("SOFA-01") && printed.contains("EUR 899"));
        // Nothing goes to the print service before the page has finished loading.
        assertTrue(PrintService.jobs.isEmpty());
        // Robolectric never finishes loading the page, so the page's own client is told it has
        // finished. That hands one job named "Document" to the print service.
        shadowOf(page).getWebViewClient().onPageFinished(page, null);
        assertEquals(List.of("Document"), PrintService.jobs);
    }

    /** The web cart opens over the cart on the catalogue's cart page, and hands the page the products once it is loaded. */
    @Test
    public void webCartOpensTheCataloguesCartPageWithTheProducts() throws Exception {
        // The web cart counts as shown once a fragment with this tag exists in the cart screen's
        // fragment manager.
        Activity cart = sendCart(ProjectOutputType.WEBVIEW_JS_CART,
                a -> ((FragmentActivity) a).getSupportFragmentManager().findFragmentByTag("webview_cart_fragment_tag") != null);
        Fragment web = ((FragmentActivity) cart).getSupportFragmentManager().findFragmentByTag("webview_cart_fragment_tag");
        assertNotNull("the web cart is not shown", web);
        // The fragment sits in top_container, which is how it opens over the cart.
        assertEquals(R.id.top_container, web.getId());
        TalrerelWebView view = web.requireView().findViewById(R.id.webview);
        String url = shadowOf(view).getLastLoadedUrl();
        // The page is the catalogue server's cart path under CatalogServerRule.BASE_URL.
        assertEquals(CatalogServerRule.BASE_URL + "cart/", url);
        // The load callbacks are called by hand, started then finished as a real load would,
        // because only onPageFinished passes the products to the page.
        view.getClient().onPageStarted(view, url, null);
        view.getClient().onPageFinished(view, url);
        // The products are handed over as a javascript: URL script that names SOFA-01.
        String script = shadowOf(view).getLastEvaluatedJavascript();
        assertTrue(script, script.startsWith("javascript:") && script.contains("SOFA-01"));
    }

    /** Without the connector account in the settings, the connector asks for it and opens its settings. */
    @Test
    public void connectorWithoutAccountOpensItsSettings() throws Exception {
        // The @After method removed the account keys, so here the connector's dialog is the
        // empty-account message instead of the confirmation.
        Activity cart = sendCart(ProjectOutputType.CONNECTOR, QuoteSendingTest::dialogShown);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.sentence_ecolix_empty), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The positive button of that message opens the settings.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        CatalogServerRule.runUntil(() -> started(cart), 60_000);
        Intent settings = shadowOf(cart).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
        // The extra SettingsSectionMarker names the ECOLIX_ACCOUNT section, which decides which
        // section the settings open on.
        assertEquals("ECOLIX_ACCOUNT", String.valueOf(settings.getExtras().get("SettingsSectionMarker")));
        // Nothing was sent, so the cart keeps its product.
        assertEquals(1, cart().size());
    }

    /**
     * A customer with only a last name and an e-mail address. Both partner-import tests use it,
     * and the first one checks that the e-mail reaches the project.
     */
    private static SenderFormResult customer() {
        SenderFormResult form = new SenderFormResult();
        form.save(SenderFormField.LAST_NAME, "Lopez");
        form.save(SenderFormField.EMAIL, "ana.lopez@example.com");
        return form;
    }

    /**
     * The partner import service: the app signs in with the partner (the token it sends is signed with the
     * flavour's partner key, which this flavour doesn't have: a made-up token here), then imports the cart as a project.
     */
    @Test
    public void partnerImportCreatesAProjectOfTheCart() throws Exception {
        // This test fills the cart without opening the cart screen, because it calls the import
        // API directly.
        CatalogServerRule.download(app, SplashscreenDownloadMode.REQUIRED_ONLY);
        CartJobTest.addToCart(1L);
        // The authentication call posts a JSON body with a token and a null client ID and blocks
        // until it returns. The parser turns the reply into the session's token and service URL.
        SpiSessionProvider.SessionInfo session = AuthenticationResultParser.INSTANCE.apply(ApiServiceProvider.INSTANCE.getAuthentication(app)
                .authentication(RequestBody.create("{\"authToken\":\"token\",\"authClientID\":null}", MediaType.get("application/json")))
                .blockingGet());

        // The recap types are cast to RecapCartUrl, which builds the project map from the cart,
        // the customer, the session token and the photo encoder.
        Map<String, Object> project = ((RecapCartUrl) AppController.Companion.getRecapTypes())
                .fullConfiguration(cart(), customer(), session.getSessionToken(), PhotoBase64Encoder.INSTANCE);
        // Checking the map's toString covers entries that may be nested inside lists or maps in
        // the project.
        assertTrue(project.toString(), project.toString().contains("reference=SOFA-01") && project.toString().contains("client_email=ana.lopez@example.com"));
        // The project is posted to the service URL that the session returned, not to a fixed
        // address.
        Map<String, Object> reply = ApiServiceProvider.INSTANCE.spiService(session.getServiceUrl()).createProject(project).blockingGet();
        assertEquals(Boolean.TRUE, reply.get("success"));
    }

    @Test
    public void partnerImportReportsTheRefusalOfTheService() throws Exception {
        CatalogServerRule.download(app, SplashscreenDownloadMode.REQUIRED_ONLY);
        CartJobTest.addToCart(1L);
        // A one-slot array lets the subscriber's callbacks report back to the polling loop.
        Throwable[] error = new Throwable[1];
        // A session token of "expired" against the server's RESTWS/ path is what the service must
        // refuse.
        new QuoteSpiGenerator(cart(), customer(), app)
                .apply(new SpiSessionProvider.SessionInfo("expired", CatalogServerRule.BASE_URL + "RESTWS/"))
                .subscribe(url -> error[0] = new AssertionError("imported: " + url), e -> error[0] = e);
        CatalogServerRule.runUntil(() -> error[0] != null, 60_000);
        // The refusal has to come back as an IllegalArgumentException whose message says "unknown
        // session".
        assertTrue(error[0].getMessage(), error[0] instanceof IllegalArgumentException && error[0].getMessage().contains("unknown session"));
    }
}
