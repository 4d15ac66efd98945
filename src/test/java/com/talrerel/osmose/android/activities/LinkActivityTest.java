/*
 * Feeds LinkActivity links built from the qr_code_protocol string and checks how each one
 * resolves. The outcome is a started activity, a wrong-link toast with the activity finishing, or
 * a camera request. open() builds the activity with the internal-opening extra, idles the main
 * looper, then polls until one of those three outcomes shows. Tests without a catalogue only bind
 * the app services, while openWithCatalogue downloads the served data first and waits for either a
 * start or a toast. The furniture test goes on into the visualization screen and reads the
 * configurator's scene to see which product it loaded.
 */
package com.talrerel.osmose.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import app.controller2.AppController;
import app.dorraren.ConfiguratorController;
import app.drawer.HomeActivityBase;
import com.talrerel.osmose.android.CatalogServerRule;
import com.talrerel.osmose.android.Screen3d;
import com.talrerel.osmose.android.StartApp;
import com.talrerel.osmose.android.activities.splashscreen.SplashScreenActivity;
import com.talrerel.osmose.android.runtimeObjects.navigation.catalog.CatalogItem;
import com.talrerel.osmose.android.jcbordelet.R;
import com.talrerel.osmose.core.model.objects.runtime.Configuration;
import java.time.Duration;
import java.util.List;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** J19: a link handed to LinkActivity, as the barcode screen sends it, opens the screen it names. */
@RunWith(RobolectricTestRunner.class)
public class LinkActivityTest {
    @Rule public final CatalogServerRule server = new CatalogServerRule();

    private Application app;

    @Before
    public void bind() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Only the services are bound here; catalogues are downloaded per test through
        // openWithCatalogue.
        StartApp.bindAppServices(app);
    }

    private LinkActivity open(String link) throws InterruptedException {
        // The link travels as the data Uri, and the boolean extra marks the opening as internal.
        Intent intent = new Intent(app, LinkActivity.class).putExtra("LinkInternalOpeningKey", true).setData(Uri.parse(link));
        // setup takes the activity through create, start and resume before the looper is idled.
        LinkActivity activity = Robolectric.buildActivity(LinkActivity.class, intent).setup().get();
        // Ten seconds of looper time let delayed work posted during start-up run before the poll
        // begins.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // the link is resolved: a screen opened, the camera asked for, or the activity done
        CatalogServerRule.runUntil(() -> shadowOf(activity).peekNextStartedActivity() != null || activity.isFinishing()
                || shadowOf(activity).getLastRequestedPermission() != null, 60_000);
        return activity;
    }

    @Test
    public void homeLinkOpensHome() throws Exception {
        LinkActivity activity = open(app.getString(R.string.qr_code_protocol) + "open?deepLinkType=home_opening");
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull("the link opened nothing", next);
        // The expected component comes from homeIntent itself, so the check holds whichever Home
        // class that method returns.
        assertEquals(HomeActivityBase.Companion.homeIntent(activity).getComponent(), next.getComponent());
    }

    @Test
    public void unknownLinkTypeShowsTheWrongLinkError() throws Exception {
        LinkActivity activity = open(app.getString(R.string.qr_code_protocol) + "open?deepLinkType=nothing");
        // An unknown type starts nothing; the toast text and the finishing activity show the link
        // was rejected.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(app.getString(R.string.error_wrong_link), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    /** A datasheet link to a catalogue that isn't on the device is a wrong link, reported once the lookup ends. */
    @Test
    public void datasheetLinkToAMissingCatalogueShowsTheWrongLinkError() throws Exception {
        LinkActivity activity = open(app.getString(R.string.qr_code_protocol)
                + "open?deepLinkType=datasheet_opening&catalogId=404&furnitureId=1");
        // Catalogue 404 was never downloaded, so the lookup finds nothing. The test waits for
        // finishing because open may return while the lookup is still running.
        CatalogServerRule.runUntil(activity::isFinishing, 60_000);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(app.getString(R.string.error_wrong_link), ShadowToast.getTextOfLatestToast());
    }

    /** A furniture link asks for the camera first and goes on once it is granted (here to a catalogue not on the device). */
    @Test
    public void furnitureLinkGoesOnOnceTheCameraIsGranted() throws Exception {
        LinkActivity activity = open(app.getString(R.string.qr_code_protocol)
                + "open?deepLinkType=furniture_opening&catalogId=404&furnitureRef=A1");
        // The request is read before granting, and its own code and permissions are passed back so
        // the result lines up with it.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);
        // Not finishing shows the activity is waiting for the camera answer, not giving up on the
        // link.
        assertFalse(activity.isFinishing());
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});
        CatalogServerRule.runUntil(activity::isFinishing, 60_000);
        assertEquals(app.getString(R.string.error_wrong_link), ShadowToast.getTextOfLatestToast());
    }

    /** A Branch-style link whose text holds a bare '%' (no escape) is still read as it is: here it opens Home. */
    @Test
    public void linkWithABarePercentSignStillOpens() throws Exception {
        // The trailing 10% has no hex digits after the percent sign, which strict URL decoding
        // would reject.
        LinkActivity activity = open(app.getString(R.string.qr_code_protocol) + "open?deepLinkType=home_opening&$deeplink_path=home&promo=10%");
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull("the link opened nothing", next);
        assertEquals(HomeActivityBase.Companion.homeIntent(activity).getComponent(), next.getComponent());
    }

    private Intent openWithCatalogue(String query) throws Exception {
        // defaultDownloadMode is used instead of ALL, so these tests run on what the splash screen
        // downloads by default.
        CatalogServerRule.download(app, SplashScreenActivity.Companion.defaultDownloadMode());
        LinkActivity activity = open(app.getString(R.string.qr_code_protocol) + "open?" + query);
        Intent[] next = new Intent[1];
        // The toast branch ends the wait early on a wrong link, and the assertion below puts the
        // toast text into the failure message.
        CatalogServerRule.runUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null
                || ShadowToast.getLatestToast() != null, 60_000);
        assertNotNull("the link opened nothing: " + ShadowToast.getTextOfLatestToast(), next[0]);
        return next[0];
    }

    private static CatalogItem catalogItem(Intent intent) {
        assertEquals(CatalogActivity.class.getName(), intent.getComponent().getClassName());
        // The item is found by its type across all extras, so the check does not depend on the key
        // it is stored under.
        for (String key : intent.getExtras().keySet()) {
            if (intent.getExtras().get(key) instanceof CatalogItem) return (CatalogItem) intent.getExtras().get(key);
        }
        throw new AssertionError("no catalogue item in " + intent);
    }

    /** A category link opens that category in the catalogue screen. */
    @Test
    public void categoryLinkOpensTheCategory() throws Exception {
        CatalogItem item = catalogItem(openWithCatalogue("deepLinkType=category_opening&categoryId=2"));
        assertEquals(2L, item.getCategory().id());
    }

    /** A datasheet link opens the product's datasheet in the catalogue screen. */
    @Test
    public void datasheetLinkOpensTheDatasheet() throws Exception {
        CatalogItem item = catalogItem(openWithCatalogue("deepLinkType=datasheet_opening&catalogId=1&furnitureId=1"));
        assertEquals(CatalogItem.DisplayMode.DATASHEET, item.getDisplayMode());
        assertEquals(1L, item.getConfigurationPair().getId());
    }

    /** A furniture link (camera granted) opens the product in the configurator, which shows it once loaded. */
    @Test
    public void furnitureLinkOpensTheConfigurator() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        Intent next = openWithCatalogue("deepLinkType=furniture_opening&catalogId=1&furnitureRef=SOFA-01");
        // The is_tablet resource chooses the expected class: landscape on tablets, portrait
        // otherwise.
        Class<? extends Activity> visualization = app.getResources().getBoolean(R.bool.is_tablet)
                ? VisualizationActivityLandscape.class : VisualizationActivityPortrait.class;
        assertEquals(visualization.getName(), next.getComponent().getClassName());
        // The screen is built from the very intent the link produced, so it loads exactly what the
        // link asked for.
        ActivityController<? extends Activity> screen = Robolectric.buildActivity(visualization, next).setup();
        // The cast expects the app's API client to be the configurator once the visualization
        // screen is set up.
        ConfiguratorController configurator = (ConfiguratorController) AppController.getApiClient();
        // The scene is read only after the 3D load finishes, so the configurations it holds are
        // the loaded ones.
        Screen3d.waitForLoad();
        List<Configuration> shown = configurator.getSceneController().getCurrentState().getProject().allConfigurations();
        // The first configuration in the project must carry the furnitureRef given in the link,
        // SOFA-01.
        assertEquals("SOFA-01", shown.get(0).furniture().reference());
        // The 3D screen opened above is closed through Screen3d before the test ends.
        Screen3d.close(screen);
    }
}
