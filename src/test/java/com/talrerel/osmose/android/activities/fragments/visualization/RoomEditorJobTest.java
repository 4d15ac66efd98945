package com.talrerel.osmose.android.activities.fragments.visualization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import app.configuration.loading.ProjectData;
import app.configurator.ConfigurationSession;
import app.controller2.AppController;
import app.data.cached.DataLayerManager;
import app.view.ActionListener;
import com.talrerel.osmose.android.CatalogServerRule;
import com.talrerel.osmose.android.activities.VisualizationActivityPortrait;
import com.talrerel.osmose.android.jcbordelet.R;
import com.talrerel.osmose.android.activities.splashscreen.SplashScreenActivity.SplashscreenDownloadMode;
import com.talrerel.osmose.core.model.enums.enums_3d.Mode3d;
import com.talrerel.osmose.core.model.enums.project.EnvironmentType;
import com.talrerel.osmose.core.model.objects.runtime.Project;
import com.talrerel.osmose.core.model.objects.runtime.environments.captures.UserCapture;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J16: the project menu of a saved room photo offers the room editor's tools; each starts its editor mode. */
@RunWith(RobolectricTestRunner.class)
public class RoomEditorJobTest {
    @Rule
    public final CatalogServerRule server = new CatalogServerRule();

    @Test
    public void roomPhotoToolsStartTheirEditors() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        CatalogServerRule.download(app, SplashscreenDownloadMode.REQUIRED_ONLY);
        Project project = new Project();
        project.setName("Living room");
        UserCapture capture = new UserCapture();
        capture.setOriginalPhoto(photo(app).getAbsolutePath());
        project.environment().userCaptures().add(capture);
        project.environment().setType(EnvironmentType.USER_CAPTURE);
        ((ProjectData) DataLayerManager.Companion.getInstance().getDataLayer(DataLayerManager.DataLayerType.PROJECTS)).saveProject(project, true, false);
        ConfigurationSession session = new ConfigurationSession();
        session.setProject(project);
        session.setChangeType(ConfigurationSession.ChangeKind.CLEAN_LOAD_PROJECT_WITH_TRANSFORMATIONS);

        // the project opens in the running 3D screen, as its own projects tab opens one
        VisualizationActivityPortrait activity = Robolectric.buildActivity(VisualizationActivityPortrait.class,
                new Intent(app, VisualizationActivityPortrait.class)).setup().get();
        settle();
        // the state that the scene's load applies once the project is loaded
        AppController.getApiClient().getState().applyState(session);
        settle();
        AppController.getApiClient().onAction(ActionListener.Action.PROJECT_EDIT);
        settle();
        Fragment main = activity.getSupportFragmentManager().findFragmentByTag("MainVisualizationFragmentTag");
        ToolProjectMenu menu = (ToolProjectMenu) main.getChildFragmentManager().findFragmentByTag("tool_project_menu_fragment_tag");
        assertNotNull("the project menu is not shown", menu);
        assertEquals(ToolProjectMenu.MenuType.EDITION_CAPTURE, menu.getMenuType());

        button(menu, R.string.correct_verticality).performClick();
        settle();
        assertEquals(Mode3d.VERTICALITY, AppController.getApiClient().getState().getMode3d());
        button(menu, R.string.draw_mask).performClick();
        settle();
        assertEquals(Mode3d.MASK_EDITOR, AppController.getApiClient().getState().getMode3d());
    }

    static View button(Fragment menu, int text) {
        ViewGroup grid = menu.requireView().findViewById(R.id.fragment_project_menu_container);
        String label = menu.getString(text);
        for (int i = 0; i < grid.getChildCount(); i++) {
            View child = grid.getChildAt(i);
            if (child instanceof TextView && label.contentEquals(((TextView) child).getText())) return child;
        }
        throw new AssertionError("no button " + label + " in the project menu");
    }

    static File photo(Context app) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff808080);
        File file = new File(app.getFilesDir(), "room.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(20);
        }
    }
}
