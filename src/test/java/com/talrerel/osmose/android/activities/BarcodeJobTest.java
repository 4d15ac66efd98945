/*
 * Robolectric test of the barcode screen: it downloads all catalogue data, builds BarcodeActivity
 * and runs the main looper's queued work, then checks that the scan fragment still made a camera
 * source while the generic error toast is the latest toast. It then skips the camera and calls the
 * listener the activity registered under ScreenPlacement.BARCODES with two links one after the
 * other. Only the first link may start LinkActivity.
 */
package com.talrerel.osmose.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import app.barcode.BarcodeTrackerFactory;
import app.controller.NavigationScreen.ScreenPlacement;
import com.talrerel.osmose.android.CatalogServerRule;
import com.talrerel.osmose.android.activities.fragments.BarCodeFragment;
import com.talrerel.osmose.android.activities.splashscreen.SplashScreenActivity.SplashscreenDownloadMode;
import com.talrerel.osmose.android.jcbordelet.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** J14: the scan screen opens (Vision reports its detector unavailable); a detected link opens in LinkActivity, once. */
@RunWith(RobolectricTestRunner.class)
public class BarcodeJobTest {

    @Test
    public void scannedLinkOpensInLinkActivityOnce() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        CatalogServerRule.download(app, SplashscreenDownloadMode.ALL);
        BarcodeActivity activity = Robolectric.buildActivity(BarcodeActivity.class, new Intent(app, BarcodeActivity.class)).setup().get();
        // Runs the work the activity queued during setup, such as its fragment transaction and
        // toast, so the fragment lookup and the toast check below see the result.
        shadowOf(Looper.getMainLooper()).idle();

        BarCodeFragment fragment = (BarCodeFragment) activity.getSupportFragmentManager().findFragmentByTag("BarCodeFragmentTag");
        assertNotNull(fragment.getCameraSource());
        // Both checks hold at once: the screen shows the generic error toast but still holds a
        // camera source.
        assertEquals(activity.getString(R.string.error_generic), ShadowToast.getTextOfLatestToast());

        BarcodeTrackerFactory.BarcodeListener scans = (BarcodeTrackerFactory.BarcodeListener) activity.getRegisteredItem(ScreenPlacement.BARCODES);
        // The two detections come with no looper idle between them, so the check below covers a
        // second scan that arrives at once.
        scans.onBarcodeDetected("https://example.com/furniture/12");
        scans.onBarcodeDetected("https://example.com/furniture/13");
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LinkActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("https://example.com/furniture/12", next.getDataString());
        // getNextStartedActivity removes the intent it returns, so a null here means the second
        // detection started no second activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
