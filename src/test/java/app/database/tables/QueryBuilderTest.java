/*
 * Builds SQL strings with QueryBuilder and runs them on an in-memory SQLite database created in
 * each test, comparing the ids returned. A plain Application is configured, so no app start-up
 * runs. One test combines an IN filter, a not-equal string filter whose value holds an apostrophe,
 * and a descending sort. The other puts a group of word conditions, with a subgroup as its
 * alternative, as the whole WHERE clause.
 */
package app.database.tables;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The catalogue's search and filter queries (J4) are built by QueryBuilder and run on SQLite. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class QueryBuilderTest {

    @Test
    public void filteredSortedQueryRunsOnSqliteWithQuotedValues() {
        // create(null) opens an in-memory database, so each test starts from an empty schema.
        SQLiteDatabase db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE furnitures(id INTEGER, name TEXT, position INTEGER)");
        // The doubled quote is SQL's escape for an apostrophe, so row 1's name holds the value
        // that the not-equal filter must quote correctly to exclude.
        db.execSQL("INSERT INTO furnitures VALUES (1, 'Canapé d''angle', 2), (2, 'Table', 1), (3, 'Chaise', 3), (4, 'Lit', 0)");

        String sql = new QueryBuilder()
                .select("furnitures", false, "id")
                .from("furnitures")
                .whereIn("furnitures", "id", Arrays.asList(1L, 2L, 3L))
                .whereString("furnitures", "name", QueryBuilder.Operator.NOTEQUAL, "Canapé d'angle")
                .orderBy("furnitures", "position", QueryBuilder.SortOrder.DESC)
                .toString();

        List<Long> ids = new ArrayList<>();
        try (Cursor c = db.rawQuery(sql, null)) {
            while (c.moveToNext()) ids.add(c.getLong(0));
        }
        // Ids 1 to 3 pass the IN filter and row 1 fails the name filter; sorting by position
        // descending puts Chaise (3) before Table (1), giving 3 then 2.
        assertEquals(Arrays.asList(3L, 2L), ids);
    }

    @Test
    public void textSearchGroupOpeningTheWhereClauseMatchesNameOrReference() {
        SQLiteDatabase db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE shades(_id INTEGER, name TEXT, reference TEXT)");
        db.execSQL("INSERT INTO shades VALUES (1, 'Blue velvet', 'V-01'), (2, 'Oak', 'BLUE-02'), (3, 'Red linen', 'L-03')");

        // The shade search's text group: the name words, or else the reference words.
        QueryBuilder.Condition group = new QueryBuilder.Condition(true).addWords("shades", "name", "blue");
        // Row 2 (name Oak) can match only through this reference subgroup, so the expected ids
        // show the subgroup acts as an alternative to the name words.
        group.getSubgroups().add(new QueryBuilder.Condition(true).addWords("shades", "reference", "blue"));
        String sql = new QueryBuilder()
                .select("shades", false, "_id")
                .from("shades")
                .whereGroup(null, group)
                .orderBy("shades", "_id", QueryBuilder.SortOrder.ASC)
                .toString();

        List<Long> ids = new ArrayList<>();
        try (Cursor c = db.rawQuery(sql, null)) {
            while (c.moveToNext()) ids.add(c.getLong(0));
        }
        // Row 1 matches by name and row 2 by reference, row 3 by neither; Blue and BLUE both
        // matching blue shows the word match ignores case.
        assertEquals(Arrays.asList(1L, 2L), ids);
    }
}
