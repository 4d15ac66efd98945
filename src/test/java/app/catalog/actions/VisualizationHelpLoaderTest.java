/*
 * Checks the pages that VisualizationHelpLoader.loadPage returns for a page index and a supplier
 * of the buttons currently shown. In the first test the shown buttons have flavour steps, so pages
 * follow the flavour's order and give null past the last one. In the second, the shown buttons
 * have no flavour steps, so pages come from the shown buttons that have help text. App services
 * are bound before each test, and strings are compared against the app's resources.
 */
package app.catalog.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import app.configurator.buttons.ConfiguratorMenu.ButtonKey;
import com.talrerel.osmose.android.StartApp;
import com.talrerel.osmose.android.jcbordelet.R;
import java.util.Arrays;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J23: the 3D screen's step-by-step help: the flavour's steps for the buttons shown, in the flavour's order. */
@RunWith(RobolectricTestRunner.class)
public class VisualizationHelpLoaderTest {

    private Context app;
    private final VisualizationHelpLoader loader = new VisualizationHelpLoader();

    @Before
    public void startApp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        StartApp.bindAppServices(app);
    }

    @Test
    public void stepsFollowTheFlavourOrderAndSkipButtonsNotShown() {
        List<ButtonKey> shown = Arrays.asList(ButtonKey.CART, ButtonKey.SETTINGS, ButtonKey.THEMES, ButtonKey.ADD_FURNITURE);
        // The 360 viewer (the 3D screen's mode here) opens its help with the "discover 3D" page
        VisualizationHelpLoader.HelpPage intro = loader.loadPage(app, 0, () -> shown);
        assertEquals(VisualizationHelpLoader.StepType.GIF, intro.getData().getType());
        assertEquals(app.getString(R.string.discover_3d), intro.getHelpTitle());
        // ADD_FURNITURE is last in the shown list yet gives page 1, so the flavour's order, not
        // the list's, decides the page order.
        VisualizationHelpLoader.HelpPage first = loader.loadPage(app, 1, () -> shown);
        assertEquals(ButtonKey.ADD_FURNITURE, first.getData().getAction());
        assertEquals(app.getString(R.string.tuto_catalog_title), first.getHelpTitle());
        assertEquals(app.getString(R.string.tuto_catalog_text), first.getHelpText());
        // A size of 4 matches the four pages 0 to 3 that return a value, page 4 being null.
        assertEquals(4, first.getSize());
        assertEquals(ButtonKey.THEMES, loader.loadPage(app, 2, () -> shown).getData().getAction());
        assertEquals(ButtonKey.CART, loader.loadPage(app, 3, () -> shown).getData().getAction());
        // An index past the last page gives null rather than throwing.
        assertNull(loader.loadPage(app, 4, () -> shown));
    }

    @Test
    public void withoutFlavourStepsEveryShownButtonWithAHelpTextIsAStep() {
        List<ButtonKey> shown = Arrays.asList(ButtonKey.SETTINGS, ButtonKey.CAMERA_MODES_OPENED, ButtonKey.BOOKMARKS);
        // SETTINGS has no help text: its page gives way to the next one
        VisualizationHelpLoader.HelpPage page = loader.loadPage(app, 1, () -> shown);
        assertEquals(ButtonKey.BOOKMARKS, page.getData().getAction());
        assertEquals(app.getString(R.string.tuto_favorite_title), page.getHelpTitle());
        // Page 1 was requested but the page reports index 2, so callers must read the index from
        // the page, not assume the one they passed.
        assertEquals(2, page.getIndex());
        assertEquals(3, page.getSize());
    }
}
