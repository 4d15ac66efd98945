package com.talrerel.osmose.android.activities;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import app.configuration.loading.ProjectData;
import app.data.cached.DataLayerManager;
import com.talrerel.osmose.android.CatalogServerRule;
import com.talrerel.osmose.android.activities.splashscreen.SplashScreenActivity.SplashscreenDownloadMode;
import com.talrerel.osmose.android.jcbordelet.R;
import com.talrerel.osmose.core.model.objects.runtime.Project;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J7: the projects screen lists a saved project and opens its details. */
@RunWith(RobolectricTestRunner.class)
public class ProjectsJobTest {
    @Rule
    public final CatalogServerRule server = new CatalogServerRule();

    @Test
    public void savedProjectIsListedAndOpens() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        CatalogServerRule.download(app, SplashscreenDownloadMode.REQUIRED_ONLY);
        Project project = new Project();
        project.setName("Kitchen of Mrs Smith");
        ((ProjectData) DataLayerManager.Companion.getInstance().getDataLayer(DataLayerManager.DataLayerType.PROJECTS)).saveProject(project, true, false);

        Activity activity = Robolectric.buildActivity(ProjectsActivity.class, new Intent(app, ProjectsActivity.class)).setup().get();
        settle();
        assertTrue(texts(activity).contains("Kitchen of Mrs Smith"));

        RecyclerView list = activity.findViewById(R.id.fragment_project_recycler);
        list.getChildAt(0).performClick();
        settle();
        View details = activity.findViewById(R.id.fragment_project_details_main_container);
        assertTrue("the project's details are not shown", details != null && details.isShown());
        assertTrue(texts(details).contains("Kitchen of Mrs Smith"));
    }

    static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(20);
        }
    }

    static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View v, List<String> texts) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) texts.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), texts);
    }
}
