/*
 * Drives the projects features through the real activities under Robolectric. Most tests download
 * the required catalogue, store projects through the PROJECTS data layer, then open
 * ProjectsActivity and wait until its list shows that many rows before clicking anything. The 3D
 * tests open the visualization screen through Screen3d with a stored project, send a PROJECT_EDIT
 * or PROJECT_CREATE action to the app controller, and wait for the project menu. The database
 * tests write an old-version SQLite file and let StartApp.upgraded run the app's upgrade step.
 * Results arrive from background work, so each check is polled with CatalogServerRule.runUntil
 * before the assertion. Static switches that tests flip are reset after each test.
 */
package com.talrerel.osmose.android.activities;

import static com.talrerel.osmose.android.StartApp.settle;
import static com.talrerel.osmose.android.StartApp.texts;
import static com.talrerel.osmose.android.StartApp.viewsOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.gridlayout.widget.GridLayout;
import androidx.recyclerview.widget.RecyclerView;
import app.command.CommandFactory;
import app.configuration.loading.ProjectData;
import app.configuration.loading.unloading.ConfiguratorModel;
import app.configurator.buttons.ConfiguratorMenu.ButtonKey;
import app.configurator2.ProjectLoader;
import app.controller2.AppController;
import app.data.cached.DataLayerManager;
import app.datalayer.cached.VersionCache;
import app.dorraren.ConfiguratorController;
import app.view.ActionListener;
import catalog.storage.LocalDatabase;
import com.talrerel.osmose.android.CatalogServerRule;
import com.talrerel.osmose.android.Screen3d;
import com.talrerel.osmose.android.StartApp;
import com.talrerel.osmose.android.activities.fragments.visualization.VisualizationMainFragment;
import com.talrerel.osmose.android.activities.splashscreen.SplashScreenActivity.SplashscreenDownloadMode;
import com.talrerel.osmose.android.jcbordelet.R;
import com.talrerel.osmose.core.model.application.Model;
import com.talrerel.osmose.core.model.configuration.ModelConfiguration;
import com.talrerel.osmose.core.model.enums.application.ExternalDirectoryType;
import com.talrerel.osmose.core.model.objects.runtime.Configuration;
import com.talrerel.osmose.core.model.objects.runtime.ItemSorting;
import com.talrerel.osmose.core.model.objects.runtime.ParametricInformation;
import com.talrerel.osmose.core.model.objects.runtime.Project;
import com.talrerel.osmose.core.model.objects.server.Shade;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * J7: the projects screen lists a saved project and opens its details, which save their edits on
 * back; its bottom buttons sort and search the list, the details add keyword tags, and a .proj file
 * picked from the drawer opens in 3D. The 3D screen's project menu duplicates and deletes the shown
 * project, and the internal tools export it to a .proj file.
 */
@RunWith(RobolectricTestRunner.class)
public class ProjectsJobTest {
    /**
     * A fresh rule is created for each test, because JUnit builds a new test object per test
     * method.
     */
    @Rule
    public final CatalogServerRule server = new CatalogServerRule();

    @Test
    public void savedProjectIsListedAndOpens() throws Exception {
        // open waits until exactly one row is listed, so the text check runs on a filled list.
        Activity activity = open("Kitchen of Mrs Smith");
        assertTrue(texts(activity.getWindow().getDecorView()).contains("Kitchen of Mrs Smith"));

        // openFirstProject returns only once the details container is shown.
        openFirstProject(activity);
        View details = activity.findViewById(R.id.fragment_project_details_main_container);
        assertTrue("the project's details are not shown", details != null && details.isShown());
        // texts also collects hints of empty fields, so the name found here may come from an
        // editable field of the details.
        assertTrue(texts(details).contains("Kitchen of Mrs Smith"));
    }

    @Test
    public void detailsEditsAreSavedWhenGoingBack() throws Exception {
        Activity activity = open("Living room");
        openFirstProject(activity);
        // The name field is located by its current text, then overwritten with the new name.
        editTextShowing(activity.findViewById(R.id.fragment_project_details_main_container), "Living room").setText("Living room of Mr Jones");
        // The first EditText under the tag input container is the keyword field.
        viewsOf(activity.findViewById(R.id.item_tag_add_input_container), EditText.class).get(0).setText("Oak");
        activity.findViewById(R.id.item_tag_add).performClick();
        // The tag is added asynchronously, so the test waits until the tags container shows it.
        CatalogServerRule.runUntil(() -> texts(activity.findViewById(R.id.fragment_project_details_tags_container)).contains("Oak"), 60_000);
        // Lets pending saves finish before the details are closed.
        settle();

        // Closing the details saves the edits.
        activity.onBackPressed();
        // Both conditions are required because the renamed row and the stored tag links may update
        // at different times.
        CatalogServerRule.runUntil(() -> listedNames(activity).equals(Arrays.asList("Living room of Mr Jones"))
                && !projects().searchProjects(true, null).blockingFirst().tags().isEmpty(), 60_000);
        assertEquals(Arrays.asList("Living room of Mr Jones"), listedNames(activity));
        // Only one project is stored, so the first result of searchProjects is that project.
        Project stored = projects().searchProjects(true, null).blockingFirst();
        assertEquals("Living room of Mr Jones", stored.name());
        assertEquals("Oak", stored.tags().iterator().next().name());
    }

    @Test
    public void detailsDeleteButtonAsksThenRemovesTheProjectAndLeavesTheDetails() throws Exception {
        Activity activity = open("Living room");
        openFirstProject(activity);
        ((ViewGroup) activity.findViewById(R.id.fragment_project_details_buttons_container)).getChildAt(0).performClick();
        // The confirmation dialog opens asynchronously. The test waits until one is showing before
        // it casts and clicks it.
        CatalogServerRule.runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 60_000);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // An empty queryProjects result means the stored project has been deleted.
        CatalogServerRule.runUntil(() -> projects().queryProjects(null, true, null).isEmpty(), 60_000);
        settle();
        assertEquals(0, projects().queryProjects(null, true, null).size());
        View details = activity.findViewById(R.id.fragment_project_details_main_container);
        // Passes whether the details view was removed from the tree or only hidden.
        assertTrue("the deleted project's details are still shown", details == null || !details.isShown());
    }

    /** The list's delete button asks, then removes every stored project and empties the list. */
    @Test
    public void deleteButtonAsksThenRemovesEveryProject() throws Exception {
        // bottomButton index 2 is the delete button, following the bar layout in that helper's
        // comment.
        Activity activity = open("Kitchen", "Living room");
        bottomButton(activity, 2).performClick();
        CatalogServerRule.runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 60_000);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits until both storage and the recycler are empty, because the list refreshes after
        // the deletion.
        CatalogServerRule.runUntil(() -> projects().queryProjects(null, true, null).isEmpty() && listedNames(activity).isEmpty(), 60_000);
        assertEquals(0, projects().queryProjects(null, true, null).size());
        assertEquals(List.of(), listedNames(activity));
    }

    @Test
    public void listRowsRemoveButtonAsksThenRemovesTheProject() throws Exception {
        Activity activity = open("Kitchen", "Living room");
        // The first laid-out row may hold either project. Its name is read here so the check below
        // targets whichever one was removed.
        View row = ((RecyclerView) activity.findViewById(R.id.fragment_project_recycler)).getChildAt(0);
        String name = ((TextView) row.findViewById(R.id.item_project_name)).getText().toString();
        row.findViewById(R.id.item_project_button_remove).performClick();
        CatalogServerRule.runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 60_000);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // One stored project and one listed row must remain.
        CatalogServerRule.runUntil(() -> projects().queryProjects(null, true, null).size() == 1 && listedNames(activity).size() == 1, 60_000);
        assertTrue(name + " is still listed", !listedNames(activity).contains(name));
    }

    @Test
    public void aStoredProjectWhoseDateCannotBeReadIsDeletedFromTheList() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The download is needed before projects can be saved and listed.
        CatalogServerRule.download(app, SplashscreenDownloadMode.REQUIRED_ONLY);
        save("Kitchen");
        save("Living room");
        // Writes through the app's local database directly, so the unreadable date bypasses the
        // data layer's own writing.
        SQLiteDatabase db = LocalDatabase.Companion.getInstance().getWritableDb();
        // A date string that cannot be read as a date is stored for one of the two projects.
        db.execSQL("UPDATE project SET updated_at = ? WHERE name = ?", new Object[] {"yesterday", "Living room"});

        // show(1) waits until the list holds a single row.
        Activity activity = show(1);
        assertEquals(Arrays.asList("Kitchen"), listedNames(activity));
        // The count of 1 shows that the unreadable row was deleted from the table, not just left
        // out of the list.
        assertEquals(1, DatabaseUtils.queryNumEntries(db, "project"));
    }

    /**
     * A local database of version 22, from before the keyword tags, gets their tables and triggers on its upgrade: there,
     * deleting a tag's last link deletes the tag, as in a new database (LocalTagTable).
     */
    @Test
    public void aDatabaseUpgradedToTheTagsDeletesATagWithItsLastLink() {
        // The upgrade from version 22 to 23 must create the tag tables and their triggers.
        SQLiteDatabase db = upgradedToTheTags();
        db.execSQL("INSERT INTO local_tag (_id, name, category) VALUES (1, 'Oak', 'keyword')");
        db.execSQL("INSERT INTO local_tag_link (taggable_type, taggable_id, tag_id) VALUES ('project', 1, 1)");
        // Deleting the only link to tag 1 must also delete tag 1 through the trigger.
        db.execSQL("DELETE FROM local_tag_link");
        assertEquals(0, DatabaseUtils.queryNumEntries(db, "local_tag"));
    }

    /** There, deleting a project deletes its tag links (ProjectDeleteTrigger). */
    @Test
    public void aDatabaseUpgradedToTheTagsDeletesAProjectsTagLinks() {
        // Same upgraded database: project 1 is given one tag link below.
        SQLiteDatabase db = upgradedToTheTags();
        db.execSQL("INSERT INTO project (_id, name, updated_at) VALUES (1, 'Kitchen', '2026-12-01 10:00:00')");
        db.execSQL("INSERT INTO local_tag (_id, name, category) VALUES (1, 'Oak', 'keyword')");
        db.execSQL("INSERT INTO local_tag_link (taggable_type, taggable_id, tag_id) VALUES ('project', 1, 1)");
        // Deleting the project must remove its links through the delete trigger.
        db.execSQL("DELETE FROM project");
        assertEquals(0, DatabaseUtils.queryNumEntries(db, "local_tag_link"));
    }

    /** A local database of version 35 keeps that cleanup when its upgrade to 36 rebuilds the project table. */
    @Test
    public void aDatabaseUpgradedToTheHiddenMainProjectDeletesAProjectsTagLinks() {
        // The version 35 schema already has the tag tables and the cleanup trigger, plus one
        // project with one link.
        SQLiteDatabase db = StartApp.upgraded(35,
                "CREATE TABLE project (_id INTEGER PRIMARY KEY,name TEXT,updated_at DATETIME NOT NULL,environment_type TEXT,project_photo TEXT,is_visible BOOLEAN )",
                "CREATE TABLE local_tag (_id INTEGER PRIMARY KEY,name TEXT NOT NULL,category TEXT NOT NULL )",
                "CREATE TABLE local_tag_link (_id INTEGER PRIMARY KEY,taggable_type TEXT NOT NULL,taggable_id INTEGER NOT NULL,tag_id INTEGER NOT NULL, FOREIGN KEY (tag_id) REFERENCES local_tag (_id) ON DELETE CASCADE )",
                "CREATE TRIGGER IF NOT EXISTS project_delete_cleanup AFTER DELETE ON project BEGIN DELETE FROM local_tag_link WHERE taggable_id = old._id AND taggable_type = \"project\"; END;",
                "INSERT INTO project (_id, name, updated_at) VALUES (1, 'Kitchen', '2026-12-01 10:00:00')",
                "INSERT INTO local_tag_link (taggable_type, taggable_id, tag_id) VALUES ('project', 1, 1)");
        // The upgrade to 36 rebuilds the project table. Deleting from it must still fire the
        // cleanup, so the trigger has to survive the rebuild.
        db.execSQL("DELETE FROM project");
        assertEquals(0, DatabaseUtils.queryNumEntries(db, "local_tag_link"));
    }

    /** A local database of version 37 keeps its configurations' parametric type and door width on its upgrade to 38. */
    @Test
    public void aDatabaseUpgradedToThePredefinedProjectOriginKeepsItsConfigurationsParameters() {
        // The version 37 schema holds one configuration with parametric type, door width 45 and
        // width 120.
        SQLiteDatabase db = StartApp.upgraded(37,
                "CREATE TABLE furniture_configuration (_id INTEGER PRIMARY KEY,furniture_id INTEGER,created_at DATETIME NOT NULL,position_x REAL NOT NULL,position_y REAL NOT NULL,position_z REAL NOT NULL,rotation_x REAL NOT NULL,rotation_y REAL NOT NULL,rotation_z REAL NOT NULL,rotation_w REAL NOT NULL,theme_id INTEGER,assembly_theme_id INTEGER,variant_id INTEGER,param_type TEXT,param_count INTEGER,param_door_width INTEGER,param_depth INTEGER,param_height INTEGER,param_width INTEGER )",
                "INSERT INTO furniture_configuration (_id, created_at, position_x, position_y, position_z, rotation_x, rotation_y, rotation_z, rotation_w, param_type, param_door_width, param_width)"
                        + " VALUES (1, '2026-12-01 10:00:00', 0, 0, 0, 0, 0, 0, 1, 'optimum_classic', 45, 120)");
        // Concatenating the two columns checks both in one query after the upgrade. A lost type or
        // door width would change or empty the result.
        assertEquals("optimum_classic 45", DatabaseUtils.stringForQuery(db, "SELECT param_type || ' ' || param_door_width FROM furniture_configuration", null));
    }

    @Test
    public void sortButtonOrdersTheListByTheChosenSorting() throws Exception {
        // Both names are saved in this order and listed in this order before any sorting is
        // chosen.
        Activity activity = open("Alpha", "Beta");
        assertEquals(Arrays.asList("Alpha", "Beta"), listedNames(activity));

        // Index 3 of the bottom bar is the sort button.
        bottomButton(activity, 3).performClick();
        CatalogServerRule.runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 60_000);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView choices = dialog.getListView();
        // Checking the label at position 3 first ensures the click below picks the Z-to-A name
        // sorting.
        assertEquals("Name (Z to A)", choices.getAdapter().getItem(3));
        // Selecting the choice alone is not enough; the positive button applies it.
        shadowOf(choices).performItemClick(3);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // With Z-to-A sorting, Beta comes before Alpha.
        CatalogServerRule.runUntil(() -> listedNames(activity).equals(Arrays.asList("Beta", "Alpha")), 60_000);
        assertEquals(Arrays.asList("Beta", "Alpha"), listedNames(activity));
    }

    @Test
    public void searchPanelFiltersTheListByNameAndPrice() throws Exception {
        Activity activity = open("Kitchen of Mrs Smith", "Bathroom of Mr Jones");

        // Index 4 of the bottom bar is the search button. The settle lets the panel appear, which
        // the alpha check observes.
        bottomButton(activity, 4).performClick();
        settle();
        View panel = activity.findViewById(R.id.string_search_container);
        assertTrue("the search panel is not shown", panel.getAlpha() > 0f);
        GridLayout grid = activity.findViewById(R.id.string_search_grid);
        // The first EditText in the grid, in tree order, is the name filter.
        EditText name = viewsOf(grid, EditText.class).get(0);
        name.setText("Kitchen");
        activity.findViewById(R.id.string_search_apply).performClick();
        // Only the project whose name contains Kitchen remains.
        CatalogServerRule.runUntil(() -> listedNames(activity).equals(Arrays.asList("Kitchen of Mrs Smith")), 60_000);
        assertEquals(Arrays.asList("Kitchen of Mrs Smith"), listedNames(activity));

        // the price range is checked against each project's total price (none has a price yet)
        bottomButton(activity, 4).performClick();
        // Lets the panel show again before its fields are edited.
        settle();
        // Clearing the name leaves only the price bound to filter the list.
        name.setText("");
        List<EditText> inputs = viewsOf(grid, EditText.class);
        // The second EditText in tree order follows the name field. A value of 1 there removes
        // both projects.
        inputs.get(1).setText("1");
        activity.findViewById(R.id.string_search_apply).performClick();
        CatalogServerRule.runUntil(() -> listedNames(activity).isEmpty(), 60_000);
        assertEquals(new ArrayList<String>(), listedNames(activity));
    }

    @Test
    public void detailsAddAKeywordTagAndRefuseAnEmptyOrRepeatedOne() throws Exception {
        Activity activity = open("Living room");
        openFirstProject(activity);

        // The add button and the keyword field of the details' tag row.
        View add = activity.findViewById(R.id.item_tag_add);
        EditText keyword = viewsOf(activity.findViewById(R.id.item_tag_add_input_container), EditText.class).get(0);
        // Adding with an empty field must set an error on the field instead of creating a tag.
        add.performClick();
        // The error is set asynchronously, so it is polled before the assertion.
        CatalogServerRule.runUntil(() -> "The name must be filled in.".equals(String.valueOf(keyword.getError())), 60_000);
        assertEquals("The name must be filled in.", String.valueOf(keyword.getError()));

        keyword.setText("Oak");
        add.performClick();
        // Success is both the tag showing and the field being cleared for the next keyword.
        CatalogServerRule.runUntil(() -> texts(activity.findViewById(R.id.fragment_project_details_tags_container)).contains("Oak")
                && keyword.getText().length() == 0, 60_000);
        assertTrue(texts(activity.findViewById(R.id.fragment_project_details_tags_container)).contains("Oak"));
        assertEquals("", keyword.getText().toString());

        keyword.setText("Oak");
        // The same keyword again must be refused with an error naming the duplicate.
        add.performClick();
        CatalogServerRule.runUntil(() -> "This keyword already exists.".equals(String.valueOf(keyword.getError())), 60_000);
        assertEquals("This keyword already exists.", String.valueOf(keyword.getError()));
        // the tag's delete button collapses its row and removes it
        activity.findViewById(R.id.item_tag_delete).performClick();
        // Deleting the only tag leaves no tag name view in the activity.
        CatalogServerRule.runUntil(() -> activity.findViewById(R.id.item_tag_name) == null, 60_000);
    }

    @Test
    public void importedProjectKeepsItsProductsShadeAndItsRotation() throws Exception {
        // The download is needed so that furniture 1 and shade 2 named in the file can be
        // resolved.
        CatalogServerRule.download(RuntimeEnvironment.getApplication(), SplashscreenDownloadMode.REQUIRED_ONLY);
        File proj = new File(RuntimeEnvironment.getApplication().getCacheDir(), "rotated.proj");
        // The file holds one configuration of furniture 1 with an identity rotation and one shade
        // entry whose rotation_offset is 45.
        Files.write(proj.toPath(), ("{\"project_export_version\":1,\"project\":{\"id\":7,\"date\":\"2026-12-01 10:00:00\",\"name\":\"Blue sofa\","
                + "\"configurations\":[{\"id\":0,\"date\":\"2026-12-01 10:00:00\",\"furniture_transformations\":{\"position\":[0.0,0.0,0.0],"
                + "\"rotation\":[0.0,0.0,0.0,1.0]},\"furniture_id\":1,\"accessories\":[],\"shades\":[{\"relationship_id\":0,\"shade_id\":2,"
                + "\"zone_id\":1,\"material_ids\":\"mat0\",\"parent_id\":-1,\"opaque\":false,\"rotated\":false,\"rotation_offset\":45.0}]}],"
                + "\"environment\":{\"environment_type\":\"none\"}}}").getBytes(StandardCharsets.UTF_8));

        // the drawer's import reads the file through the project loader
        Project imported = ProjectLoader.INSTANCE.loadProject(proj, null);
        // The file holds one configuration, so the first is the only one.
        Configuration sofa = imported.allConfigurations().iterator().next();
        assertEquals(1L, sofa.furniture().id());
        // The configuration's single shade, read from its shade map.
        Shade blue = sofa.shades().values().iterator().next();
        assertEquals("SH-BLUE", blue.reference());
        // A delta of 0 requires the offset read back to be exactly 45.
        assertEquals(45f, sofa.rotationOffset(blue), 0f);
    }

    /** A .proj file whose writer escaped a character (a standard JSON escape) gives the project its real name. */
    @Test
    public void importedProjectNameReadsItsJsonEscapes() throws Exception {
        CatalogServerRule.download(RuntimeEnvironment.getApplication(), SplashscreenDownloadMode.REQUIRED_ONLY);
        File proj = new File(RuntimeEnvironment.getApplication().getCacheDir(), "cafe.proj");
        // The double backslash keeps a six-character JSON escape in the written file.
        Files.write(proj.toPath(), ("{\"project_export_version\":1,\"project\":{\"id\":7,\"date\":\"2026-12-01 10:00:00\","
                + "\"name\":\"Caf\\u00e9 Lina\",\"configurations\":[],\"environment\":{\"environment_type\":\"none\"}}}").getBytes(StandardCharsets.UTF_8));

        // The expected name uses a Java escape, so the test compares the decoded character with
        // what the loader reads.
        assertEquals("Caf\u00e9 Lina", ProjectLoader.INSTANCE.loadProject(proj, null).name());
    }

    @Test
    public void importedProjectKeepsItsParametricDimensions() throws Exception {
        CatalogServerRule.download(RuntimeEnvironment.getApplication(), SplashscreenDownloadMode.REQUIRED_ONLY);
        File proj = new File(RuntimeEnvironment.getApplication().getCacheDir(), "parametric.proj");
        // The parametric fields: count 2, door width 0, and depth, height and width given as
        // decimals.
        Files.write(proj.toPath(), ("{\"project_export_version\":1,\"project\":{\"id\":8,\"date\":\"2026-12-01 10:00:00\",\"name\":\"Wardrobe\","
                + "\"configurations\":[{\"id\":0,\"date\":\"2026-12-01 10:00:00\",\"furniture_transformations\":{\"position\":[0.0,0.0,0.0],"
                + "\"rotation\":[0.0,0.0,0.0,1.0]},\"furniture_id\":1,\"param_type\":\"optimum_classic\",\"param_count\":2,\"param_door_width\":0,"
                + "\"param_depth\":60.0,\"param_height\":200.0,\"param_width\":120.0,\"accessories\":[],\"shades\":[]}],"
                + "\"environment\":{\"environment_type\":\"none\"}}}").getBytes(StandardCharsets.UTF_8));

        // the parametric fields as the project export writes them
        Project imported = ProjectLoader.INSTANCE.loadProject(proj, null);
        // The only configuration's parametric information.
        ParametricInformation dimensions = imported.allConfigurations().iterator().next().parametricInformation();
        // param_count 2 must become the door panel count.
        assertEquals(2, dimensions.doorPanelCount);
        assertEquals(60f, dimensions.depth, 0f);
        assertEquals(200f, dimensions.height, 0f);
        assertEquals(120f, dimensions.width, 0f);
    }

    @Test
    public void projFilePickedFromTheDrawerOpensIn3d() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        CatalogServerRule.download(app, SplashscreenDownloadMode.REQUIRED_ONLY);
        // the drawer offers the import in the screenshot-generator configuration (internal tools),
        // which reads the public Downloads folder
        ModelConfiguration.isScreenshotGenerator = true;
        // The import reads this public Downloads directory, created here in case it does not
        // exist.
        File downloads = new File(Model.files().externalDirectoryFor(ExternalDirectoryType.DOWNLOADS));
        downloads.mkdirs();
        Files.write(new File(downloads, "kitchen.proj").toPath(), ("{\"project_export_version\":1,\"project\":{\"id\":7,"
                + "\"date\":\"2026-12-01 10:00:00\",\"name\":\"Imported kitchen\",\"configurations\":[],"
                + "\"environment\":{\"environment_type\":\"none\"}}}").getBytes(StandardCharsets.UTF_8));
        // Reading the directory needs the storage permission. Opening the 3D screen asks for the
        // camera.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // show(0) opens the list with no stored projects and waits for it to be empty.
        Activity activity = show(0);

        RecyclerView drawer = activity.findViewById(R.id.activity_base_drawer_menu);
        // clickText climbs from the label to the nearest ancestor with a click listener.
        StartApp.clickText(drawer, "Import a project");
        CatalogServerRule.runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 60_000);
        Dialog picker = ShadowDialog.getLatestDialog();
        // The file list inside the picker dialog.
        ListView files = picker.findViewById(com.github.angads25.filepicker.R.id.fileList);
        for (int i = 0; i < files.getAdapter().getCount(); i++) {
            // Each row is built through the adapter because the dialog's rows are not laid out. A
            // row whose texts include the file name is then clicked at its position.
            View row = files.getAdapter().getView(i, null, files);
            if (texts(row).contains("kitchen.proj")) files.performItemClick(row, i, i);
        }
        // Confirms the selected file.
        picker.findViewById(com.github.angads25.filepicker.R.id.select).performClick();
        CatalogServerRule.runUntil(() -> shadowOf(activity).peekNextStartedActivity() != null, 60_000);
        Intent started = shadowOf(activity).getNextStartedActivity();
        // The picked project must start the portrait visualization activity.
        assertEquals(VisualizationActivityPortrait.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void duplicateInThe3dProjectMenuStoresANamedCopy() throws Exception {
        ActivityController<VisualizationActivityPortrait> screen = projectIn3d("Living room");
        try {
            Screen3d.menuButton(screen.get(), R.string.duplicate).performClick();
            // The duplicate becomes the controller's current project, which is the signal being
            // polled.
            CatalogServerRule.runUntil(() -> "Living room (copy)".equals(AppController.getApiClient().currentState().getProject().name()), 60_000);
            // the copy is the 3D screen's project, saved for the user, and listed beside the original
            Project shown = AppController.getApiClient().currentState().getProject();
            assertEquals("Living room (copy)", shown.name());
            assertTrue(shown.isSavedForUser());
            // show(2) waits for both rows. The names are sorted in natural order because the
            // list's order is not fixed.
            List<String> listed = listedNames(show(2));
            listed.sort(null);
            assertEquals(Arrays.asList("Living room", "Living room (copy)"), listed);
        } finally {
            // Closing in finally keeps a running 3D screen from carrying into the next test.
            Screen3d.close(screen);
        }
    }

    @Test
    public void saveInThe3dProjectMenuListsTheNamedProduct() throws Exception {
        CatalogServerRule.download(RuntimeEnvironment.getApplication(), SplashscreenDownloadMode.REQUIRED_ONLY);
        // A project of furniture 1 that has not been saved yet.
        ActivityController<VisualizationActivityPortrait> screen = Screen3d.open(Screen3d.projectOf(1L));
        try {
            // a product not saved yet: its project button's menu names it, then saves it
            AppController.getApiClient().onAction(ActionListener.Action.PROJECT_CREATE);
            // Waits for the menu opened by the PROJECT_CREATE action.
            menuShown(screen);
            View inputs = Screen3d.projectMenu(screen.get()).requireView().findViewById(R.id.fragment_project_menu_top_inputs);
            // The first field of the menu's top inputs is the project's name.
            viewsOf(inputs, EditText.class).get(0).setText("Kitchen");
            Screen3d.menuButton(screen.get(), R.string.save).performClick();
            // The save is asynchronous, so the flag is polled before the assertion.
            CatalogServerRule.runUntil(() -> AppController.getApiClient().currentState().getProject().isSavedForUser(), 60_000);
            assertTrue(AppController.getApiClient().currentState().getProject().isSavedForUser());
            // The saved project must now be listed.
            assertEquals(Arrays.asList("Kitchen"), listedNames(show(1)));
        } finally {
            Screen3d.close(screen);
        }
    }

    /** The 3D project menu's fields are text fields: the keyboard types text into them, the name capitalised. */
    @Test
    public void projectMenuFieldsAreTextFields() throws Exception {
        CatalogServerRule.download(RuntimeEnvironment.getApplication(), SplashscreenDownloadMode.REQUIRED_ONLY);
        ActivityController<VisualizationActivityPortrait> screen = Screen3d.open(Screen3d.projectOf(1L));
        try {
            AppController.getApiClient().onAction(ActionListener.Action.PROJECT_CREATE);
            menuShown(screen);
            View inputs = Screen3d.projectMenu(screen.get()).requireView().findViewById(R.id.fragment_project_menu_top_inputs);
            for (EditText input : viewsOf(inputs, EditText.class)) {
                // Masking with TYPE_MASK_CLASS isolates the input class from the flag bits.
                assertEquals(InputType.TYPE_CLASS_TEXT, input.getInputType() & InputType.TYPE_MASK_CLASS);
            }
            // The name field also carries the sentence-capitalisation flag.
            assertTrue((viewsOf(inputs, EditText.class).get(0).getInputType() & InputType.TYPE_TEXT_FLAG_CAP_SENTENCES) != 0);
        } finally {
            Screen3d.close(screen);
        }
    }

    /**
     * A saved project opened in 3D from Projects: where projects are not saved automatically, its project button is its
     * save button (ButtonKey.PROJECT_SAVE), which stores the product moved there (picked by a tap and dragged, as in
     * SceneSelectionTest) in the project that Projects lists and opens.
     */
    @Test
    public void saveButtonIn3dStoresTheProductMovedInASavedProject() throws Exception {
        CatalogServerRule.download(RuntimeEnvironment.getApplication(), SplashscreenDownloadMode.REQUIRED_ONLY);
        // A project holding one configuration of furniture 1.
        Project project = Screen3d.projectOf(1L);
        project.setName("Living room");
        // Stored before the list opens, so show(1) finds it.
        projects().saveProject(project, true, false);
        Activity list = show(1);
        // The current CommandFactory instance is kept so the wait below can tell when a new scene
        // has been built.
        CommandFactory earlier = CommandFactory.instance;
        ((RecyclerView) list.findViewById(R.id.fragment_project_recycler)).getChildAt(0).findViewById(R.id.item_project_visualize).performClick();
        // The row's visualize button starts the 3D screen through an intent, which is replayed to
        // build the activity.
        CatalogServerRule.runUntil(() -> shadowOf(list).peekNextStartedActivity() != null, 60_000);
        ActivityController<VisualizationActivityPortrait> screen = Robolectric.buildActivity(VisualizationActivityPortrait.class, shadowOf(list).getNextStartedActivity()).setup();
        try {
            // The wait requires the scene to be displayed, a new CommandFactory, at least one
            // placed object, no pending commands and a visible first object. All of these are
            // needed before a tap can hit the product.
            CatalogServerRule.runUntil(() -> ((ConfiguratorController) AppController.getApiClient()).getModel().state == ConfiguratorModel.LoadingState.DISPLAYED
                    && CommandFactory.instance != earlier && CommandFactory.instance.project.scene.placedObjects.size > 0
                    && CommandFactory.instance.rootCommand.pending.isEmpty() && CommandFactory.instance.project.scene.placedObjects.get(0).isVisible, 60_000);
            var sofa = CommandFactory.instance.project.scene.placedObjects.get(0);
            var navigator = CommandFactory.instance.project.scene.itemManager.navigator;
            Fragment main = screen.get().getSupportFragmentManager().findFragmentByTag("MainVisualizationFragmentTag");
            // The 3D view inside the main visualization fragment.
            View view = main.getChildFragmentManager().findFragmentById(R.id.fragment_visualization_3d).requireView();
            // A zero width means the view is not laid out yet, so no touch can be placed on it.
            CatalogServerRule.runUntil(() -> view.getWidth() > 0, 60_000);
            // Projects the product's bounding-box center to view coordinates. The call runs on the
            // scene side.
            var at = SceneSelectionTest.onScene(() -> navigator.owner.perspectiveCamera.project(sofa.getWorldBoundingBox().center));
            // y is flipped because the projected y counts from the bottom, while touch coordinates
            // count from the top.
            float x = at.x, y = view.getHeight() - at.y;
            // A tap on the product selects it. The navigator's engaged flag shows that the
            // selection took hold.
            SceneSelectionTest.touch(view, MotionEvent.ACTION_DOWN, x, y);
            SceneSelectionTest.touch(view, MotionEvent.ACTION_UP, x, y);
            CatalogServerRule.runUntil(() -> navigator.engaged, 60_000);
            // Dragging 80 px to the right moves the selected product.
            SceneSelectionTest.touch(view, MotionEvent.ACTION_DOWN, x, y);
            SceneSelectionTest.touch(view, MotionEvent.ACTION_MOVE, x + 80, y);
            SceneSelectionTest.touch(view, MotionEvent.ACTION_UP, x + 80, y);
            float moved = SceneSelectionTest.<Float>onScene(() -> sofa.getPosition().x);
            // With a delta of 1, the new x must differ from 0 by more than 1.
            assertNotEquals(0f, moved, 1f);
            // The move reaches the controller's project asynchronously. An exact float match ties
            // that project to the scene's value.
            CatalogServerRule.runUntil(() -> AppController.getApiClient().currentState().getProject().allConfigurations().get(0).transformations().position.x == moved, 60_000);

            ((VisualizationMainFragment) main).getViewHolder().getContent().getButtonView(ButtonKey.PROJECT_SAVE).performClick();
            // After the save button, the stored project must hold the same x.
            CatalogServerRule.runUntil(() -> projects().searchProjects(true, null).blockingFirst().allConfigurations().get(0).transformations().position.x == moved, 60_000);
        } finally {
            Screen3d.close(screen);
        }
    }

    @Test
    public void duplicateInTheMultiProductMenuKeepsEveryProduct() throws Exception {
        // The two-product project is opened with its project menu already showing.
        ActivityController<VisualizationActivityPortrait> screen = twoProductProjectIn3d("Living room");
        try {
            Screen3d.menuButton(screen.get(), R.string.duplicate).performClick();
            CatalogServerRule.runUntil(() -> "Living room (copy)".equals(AppController.getApiClient().currentState().getProject().name()), 60_000);
            Project shown = AppController.getApiClient().currentState().getProject();
            assertEquals("Living room (copy)", shown.name());
            // The copy is loaded back from storage and must keep both configurations.
            assertEquals(2, projects().loadProject(shown.id()).allConfigurations().size());
        } finally {
            Screen3d.close(screen);
        }
    }

    @Test
    public void newInTheMultiProductMenuStoresAProjectWithoutProducts() throws Exception {
        ActivityController<VisualizationActivityPortrait> screen = twoProductProjectIn3d("Living room");
        try {
            // The new-project button must store a new project without products and leave the
            // original unchanged.
            Screen3d.menuButton(screen.get(), R.string.new_word).performClick();
            CatalogServerRule.runUntil(() -> projects().queryProjects(null, true, null).size() == 2, 60_000);
            // TreeMap keys make the comparison independent of query order. Each name is mapped to
            // its number of configurations.
            Map<String, Integer> stored = new TreeMap<>();
            for (Project project : projects().queryProjects(null, true, null)) {
                stored.put(project.name(), project.allConfigurations().size());
            }
            Map<String, Integer> expected = new TreeMap<>();
            expected.put("Living room", 2);
            expected.put("My project", 0);
            assertEquals(expected, stored);
        } finally {
            Screen3d.close(screen);
        }
    }

    @Test
    public void emptyInTheMultiProductMenuAsksThenRemovesTheStoredProducts() throws Exception {
        // Emptying must ask for confirmation first.
        ActivityController<VisualizationActivityPortrait> screen = twoProductProjectIn3d("Living room");
        try {
            Screen3d.menuButton(screen.get(), R.string.empty).performClick();
            CatalogServerRule.runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 60_000);
            AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
            confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            CatalogServerRule.runUntil(() -> {
                List<Project> stored = projects().queryProjects(null, true, null); // the project is stored again
                return !stored.isEmpty() && stored.get(0).allConfigurations().isEmpty();
            }, 60_000);
            // Only one project is stored, so it is the emptied one.
            Project stored = projects().queryProjects(null, true, null).get(0);
            assertEquals("Living room", stored.name());
            assertEquals(0, stored.allConfigurations().size());
        } finally {
            Screen3d.close(screen);
        }
    }

    @Test
    public void deleteInThe3dProjectMenuAsksThenRemovesTheProject() throws Exception {
        ActivityController<VisualizationActivityPortrait> screen = projectIn3d("Living room");
        try {
            // Deleting from the 3D menu opens a confirmation dialog, checked below by its message.
            Screen3d.menuButton(screen.get(), R.string.delete).performClick();
            CatalogServerRule.runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 60_000);
            AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(texts(confirm.getWindow().getDecorView()).contains("This project will be deleted. Continue?"));
            confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // After confirmation, the stored project must be gone.
            CatalogServerRule.runUntil(() -> projects().queryProjects(null, true, null).isEmpty(), 60_000);
            assertEquals(0, projects().queryProjects(null, true, null).size());
        } finally {
            Screen3d.close(screen);
        }
    }

    @Test
    public void internalToolsExportTheShownProjectToAProjFile() throws Exception {
        // the internal tools (screenshot-generator configuration) send the export action of their
        // "export project" button; the script needs the permission to write projects
        ModelConfiguration.isScreenshotGenerator = true;
        // Writing the exported file needs the storage write permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        CatalogServerRule.download(RuntimeEnvironment.getApplication(), SplashscreenDownloadMode.REQUIRED_ONLY);
        // A project of furniture 1, saved under a name that becomes the exported file's name.
        Project project = Screen3d.projectOf(1L);
        project.setName("Living room");
        projects().saveProject(project, true, false);
        ActivityController<VisualizationActivityPortrait> screen = Screen3d.open(project);
        try {
            // Sends the export action directly to the controller, as the tools' button does.
            AppController.getApiClient().onAction(ActionListener.Action.RALRALIX_EXPORT_JSON_CURRENT);
            // A non-empty file signals that writing has started. The settle lets it finish before
            // the file is read.
            CatalogServerRule.runUntil(() -> new File(Model.files().externalFileFor(ExternalDirectoryType.DOWNLOADS, "Living room.proj")).length() > 0, 60_000);
            settle();
            File file = new File(Model.files().externalFileFor(ExternalDirectoryType.DOWNLOADS, "Living room.proj"));
            String json = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
            // The check matches the exact compact JSON text, so any spacing between keys and
            // values would fail it.
            assertTrue(json, json.contains("\"project_export_version\":1") && json.contains("\"name\":\"Living room\""));
            // the sofa's configuration, with its place in the room
            assertTrue(json, json.contains("\"furniture_id\":1") && json.contains("\"furniture_transformations\":{\"position\":[0.0,0.0,0.0]"));
        } finally {
            Screen3d.close(screen);
        }
    }

    @After
    public void resetStaticSettings() {
        // Resets the static settings the tests change, so later tests start from the defaults.
        ModelConfiguration.isScreenshotGenerator = false;
        // Clears the sorting that the sort test chose.
        ItemSorting.invalidateProjectSorting();
        // Resets the version cache, which clears the multi-product flag set by
        // twoProductProjectIn3d.
        versions().reset();
    }

    private static ProjectData projects() {
        // The projects data layer, cast to ProjectData to reach its save, search, query and load
        // calls.
        return (ProjectData) DataLayerManager.Companion.getInstance().getDataLayer(DataLayerManager.DataLayerType.PROJECTS);
    }

    /** Downloads the catalogue, saves a project of each name and opens the projects screen as the app does. */
    static Activity open(String... names) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        CatalogServerRule.download(app, SplashscreenDownloadMode.REQUIRED_ONLY);
        // Saves one project per name, in the order given.
        for (String name : names) save(name);
        // Waits until as many rows are listed as names were saved.
        return show(names.length);
    }

    private static Project save(String name) {
        Project project = new Project();
        project.setName(name);
        // Stores the project through the data layer with the same flags used by every test in this
        // class.
        projects().saveProject(project, true, false);
        return project;
    }

    /** A local database of version 22 (its project table as version 21 left it), upgraded to 23 by the app's StorageDatabase. */
    private static SQLiteDatabase upgradedToTheTags() {
        // Only the version 21 project table is created. The upgrade to 23 has to add the tag
        // tables and triggers itself.
        return StartApp.upgraded(22, "CREATE TABLE project (_id INTEGER PRIMARY KEY,name TEXT,updated_at DATETIME NOT NULL,environment_type TEXT,project_photo TEXT,is_visible BOOLEAN )");
    }

    /** Opens the projects screen as the app does, once it lists the given number of projects. */
    private static Activity show(int listed) throws InterruptedException {
        Context app = RuntimeEnvironment.getApplication();
        // The screen is started with a plain intent for ProjectsActivity.
        Activity activity = Robolectric.buildActivity(ProjectsActivity.class, new Intent(app, ProjectsActivity.class)).setup().get();
        // settle runs the looper between short sleeps so the list's background load can finish
        // before polling starts.
        settle();
        // Waits for an exact row count, which also covers an empty list when the count is 0.
        CatalogServerRule.runUntil(() -> listedNames(activity).size() == listed, 60_000);
        return activity;
    }

    /**
     * Clicks the first laid-out row and waits until its details container is shown.
     */
    private static void openFirstProject(Activity activity) throws InterruptedException {
        ((RecyclerView) activity.findViewById(R.id.fragment_project_recycler)).getChildAt(0).performClick();
        CatalogServerRule.runUntil(() -> {
            View details = activity.findViewById(R.id.fragment_project_details_main_container);
            return details != null && details.isShown();
        }, 60_000);
    }

    /** Waits for the 3D screen's project menu to show. */
    private static void menuShown(ActivityController<VisualizationActivityPortrait> screen) throws InterruptedException {
        // The menu fragment exists before its view does, so both are checked.
        CatalogServerRule.runUntil(() -> Screen3d.projectMenu(screen.get()) != null && Screen3d.projectMenu(screen.get()).getView() != null, 60_000);
    }

    /** A saved project shown in the running 3D screen, with its project menu open. */
    private static ActivityController<VisualizationActivityPortrait> projectIn3d(String name) throws Exception {
        CatalogServerRule.download(RuntimeEnvironment.getApplication(), SplashscreenDownloadMode.REQUIRED_ONLY);
        // save stores the project, which is then shown in 3D. PROJECT_EDIT opens the menu for an
        // existing project.
        ActivityController<VisualizationActivityPortrait> screen = Screen3d.open(save(name));
        AppController.getApiClient().onAction(ActionListener.Action.PROJECT_EDIT);
        menuShown(screen);
        return screen;
    }

    /** A saved project of two products in the 3D screen, with its project menu open; the catalogue allows several products without a room. */
    private static ActivityController<VisualizationActivityPortrait> twoProductProjectIn3d(String name) throws Exception {
        CatalogServerRule.download(RuntimeEnvironment.getApplication(), SplashscreenDownloadMode.REQUIRED_ONLY);
        // Allows several products without a room. resetStaticSettings clears this flag again.
        versions().getVersion().enableMultimeubleWithoutRoom = true;
        // Two configurations, both of furniture 1.
        Project project = Screen3d.projectOf(1L, 1L);
        project.setName(name);
        projects().saveProject(project, true, false);
        ActivityController<VisualizationActivityPortrait> screen = Screen3d.open(project);
        AppController.getApiClient().onAction(ActionListener.Action.PROJECT_EDIT);
        menuShown(screen);
        return screen;
    }

    private static VersionCache versions() {
        // The version data layer, cast to VersionCache for its current version and its reset.
        return (VersionCache) DataLayerManager.Companion.getInstance().getDataLayer(DataLayerManager.DataLayerType.VERSION);
    }

    /** The bottom bar: back, spacer, then the delete, sort and search buttons the screen adds. */
    private static View bottomButton(Activity activity, int index) {
        // Index counts from 0 across all children, so the spacer takes one index.
        return ((ViewGroup) activity.findViewById(R.id.fragment_project_bottom_buttons)).getChildAt(index);
    }

    private static List<String> listedNames(Activity activity) {
        List<String> names = new ArrayList<>();
        RecyclerView list = activity.findViewById(R.id.fragment_project_recycler);
        // A missing recycler yields an empty list instead of an exception. Only laid-out rows are
        // read.
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            // Children without a name view are skipped.
            TextView name = list.getChildAt(i).findViewById(R.id.item_project_name);
            if (name != null) names.add(name.getText().toString());
        }
        return names;
    }

    private static EditText editTextShowing(View root, String text) {
        for (EditText input : viewsOf(root, EditText.class)) {
            // contentEquals compares the field's text with the string without converting it first.
            if (text.contentEquals(input.getText())) return input;
        }
        // Fails the test when no field in the tree holds the given text.
        throw new AssertionError("no field showing " + text);
    }
}
