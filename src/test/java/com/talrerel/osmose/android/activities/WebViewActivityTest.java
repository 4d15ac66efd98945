/*
 * Drives the three web page activities under Robolectric, whose WebView loads nothing. Each test
 * builds an activity from the intent its sender would send, then calls the page events directly on
 * the TalrerelWebView's own client. It reads the results back through the web view's shadow (last
 * loaded URL, back invocations) and through the activity's views. idle() is called after each step
 * whose effects are posted to the main looper, and the tests share nothing but the application
 * context.
 */
package com.talrerel.osmose.android.activities;

import static com.talrerel.osmose.android.StartApp.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.TextView;
import app.recap.RecapTypes;
import com.talrerel.osmose.android.StartApp;
import com.talrerel.osmose.android.jcbordelet.R;
import com.talrerel.osmose.android.util.views.TalrerelWebView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * J12: the web pages on Robolectric's WebView, which loads nothing: the test plays the page events
 * (started, finished, visible, a link followed) on the app's own web client.
 */
@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    /**
     * The Robolectric application, used as the context of every intent built here.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void classicPageShowsItsTitleAndFollowsTheHistory() throws Exception {
        // Binds the app's services on the application before the activity is set up; the other two
        // tests build their activities without this call.
        StartApp.bindAppServices(app);
        // the extras the drawer's website entry sends (DrawerActionCallback)
        Intent intent = new Intent(app, WebViewClassicActivity.class)
                .putExtra("WebViewTitle", "Our website").putExtra("WebViewUrl", "http://localhost/a");
        // setup() takes the activity through create, start and resume, so once idle() has run the
        // posted work, the title is shown and the first URL has been handed to the web view.
        WebViewClassicActivity page = Robolectric.buildActivity(WebViewClassicActivity.class, intent).setup().get();
        idle();
        TalrerelWebView web = page.findViewById(R.id.webview);
        assertEquals("Our website", ((TextView) page.findViewById(R.id.webview_title)).getText().toString());
        assertEquals("http://localhost/a", shadowOf(web).getLastLoadedUrl());
        // No history yet, so the previous button starts disabled.
        assertFalse(page.findViewById(R.id.webview_previous).isEnabled());

        // false means the web view keeps the navigation itself instead of the app taking the URL
        // over.
        assertFalse(web.getClient().shouldOverrideUrlLoading(web, "http://localhost/b")); // a link: the page loads it
        // Robolectric's web view keeps no history, so canGoBack is set by hand; it must be set
        // before the visible-page event below for the previous button to come out enabled.
        shadowOf(web).setCanGoBack(true); // the engine's history after that link
        web.getClient().onPageCommitVisible(web, "http://localhost/b");
        assertTrue(page.findViewById(R.id.webview_previous).isEnabled());

        // The back key is consumed (true) by one goBack on the web view rather than by closing the
        // activity.
        assertTrue(page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(page.isFinishing());
    }

    @Test
    public void quoteFormFailureOffersRetryThatReloadsTheForm() {
        // the extra the sender sends (SenderControllerImpl, SEND_TO_WEBVIEW_GET)
        Intent intent = new Intent(app, WebViewFormActivity.class)
                .putExtra("WebFormParametersKey", new RecapTypes.ProductLink("?product_ref=R1&color_ref=Oak", "Chair", "Oak"));
        // The ProductLink carries the query appended to the main URL and the two names joined into
        // the title, "Chair" and "Oak" giving "Chair - Oak".
        WebViewFormActivity form = Robolectric.buildActivity(WebViewFormActivity.class, intent).setup().get();
        idle();
        TalrerelWebView web = form.findViewById(R.id.webview);
        TextView primary = form.findViewById(R.id.webviewform_button_main_button);
        TextView secondary = form.findViewById(R.id.webviewform_button_secondary_button);
        // The expected URL is the main URL resource followed by the link's query, e.g. the main
        // URL then ?product_ref=R1&color_ref=Oak.
        String url = form.getString(R.string.sender_webview_main_url) + "?product_ref=R1&color_ref=Oak";
        assertEquals("Chair - Oak", ((TextView) form.findViewById(R.id.webviewform_title)).getText().toString());
        assertEquals(url, shadowOf(web).getLastLoadedUrl());

        // A full load, started then finished, leaves the primary button reading Cancel.
        web.getClient().onPageStarted(web, url, null);
        web.getClient().onPageFinished(web, url);
        idle();
        assertEquals(form.getString(android.R.string.cancel), primary.getText().toString());

        // Reaching the failure URL puts the form in its error state: the primary button reads
        // Retry and both buttons are enabled.
        web.getClient().shouldOverrideUrlLoading(web, form.getString(R.string.sender_webview_failure_url));
        idle();
        assertEquals(form.getString(R.string.retry), primary.getText().toString());
        assertTrue(primary.isEnabled());
        assertTrue(secondary.isEnabled());

        // Another page is loaded first, so the reload asserted below shows up as a change of the
        // last loaded URL.
        web.loadUrl("about:blank");
        // Retry reloads the form's URL and puts the buttons back to their loading state, Cancel
        // with the secondary disabled.
        primary.performClick();
        idle();
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        assertEquals(form.getString(android.R.string.cancel), primary.getText().toString());
        assertFalse(secondary.isEnabled());
        assertFalse(form.isFinishing());
    }

    @Test
    public void chatLoadsItsAddressAndATapBesideItClosesIt() {
        // The chat is started with no extras; its URL comes from the chat_url resource.
        WebViewChatActivity chat = Robolectric.buildActivity(WebViewChatActivity.class, new Intent(app, WebViewChatActivity.class)).setup().get();
        idle();
        assertEquals(chat.getString(R.string.chat_url), shadowOf((TalrerelWebView) chat.findViewById(R.id.webview)).getLastLoadedUrl());
        // A click on the background around the web view finishes the activity.
        chat.findViewById(R.id.webview_background).performClick();
        assertTrue(chat.isFinishing());
    }
}
