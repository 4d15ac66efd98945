package app.cache.tables2;

import static org.junit.Assert.assertEquals;

import app.cache.database.DatabaseCache;
import app.core.common.data.database.DatabaseModule;
import app.data.cached.DbRow;
import app.database.tables.TypedCursor;
import com.talrerel.osmose.android.CatalogServerRule;
import com.talrerel.osmose.android.StartApp;
import com.talrerel.osmose.core.model.enums.SortingOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * J5: the link counts that the configurator's target loader keys by container and target, for containers that share a
 * target (stubs/server/data: assemblies 1 and 25 both link location 1, twice and once; dressings 1 and 2 both link
 * zone 1, twice each; the served copy gives the XL sofa assembly 25 and dressing 2, the other sofa keeps 1 and 1; it
 * also names the XL sofa's provider and tags shade 1 and project 1).
 */
@RunWith(RobolectricTestRunner.class)
public class TargetCountsTest {
    @Rule public final CatalogServerRule server = new CatalogServerRule();
    @Rule public final TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void downloadTwoSofasOfDifferentAssembliesAndDressings() throws Exception {
        Path data = folder.getRoot().toPath();
        FileUtils.copyDirectory(CatalogServerRule.DATA.toFile(), data.toFile());
        Path furnitures = data.resolve("furnitures.json");
        String rows = Files.readString(furnitures);
        int xl = rows.indexOf("\"reference\":\"SOFA-02\"");
        Files.writeString(furnitures, rows.substring(0, xl) + rows.substring(xl)
                .replaceFirst("\"accessorization_assembly_id\":1", "\"accessorization_assembly_id\":25")
                .replaceFirst("\"dressing_id\":1", "\"dressing_id\":2")
                .replaceFirst("\"internal_reference\"", "\"provider_name\":\"Atelier Lina\",\"internal_reference\""));
        Files.writeString(data.resolve("tags.json"), "[" + tag(1, "Linen") + "," + tag(2, "Living room") + "]");
        Files.writeString(data.resolve("tag_links.json"), "[" + tagLink(1, "shade") + "," + tagLink(2, "project") + "]");
        CatalogServerRule.serve(data);
        StartApp.downloadCatalogue();
    }

    @Test
    public void aLocationSharedByTwoAssembliesIsCountedForEach() throws Exception {
        DatabaseCache cache = DatabaseModule.Companion.getInstance().getConfigurationStore();
        assertEquals(Map.of(1L, 2L, 25L, 1L), countsOfTarget1(cache.collectionSearchActions().loadCollections(List.of(1L, 25L))));
    }

    @Test
    public void aZoneSharedByTwoDressingsIsCountedForEach() throws Exception {
        DatabaseCache cache = DatabaseModule.Companion.getInstance().getConfigurationStore();
        assertEquals(Map.of(1L, 2L, 2L, 2L), countsOfTarget1(cache.zones().loadSelection(List.of(1L, 2L))));
    }

    /** J4: the search facets' counts: one collection (SOFA-01 and SOFA-02's) and one provider (the served copy's, on SOFA-02). */
    @Test
    public void theSearchCountsDistinctCollectionsAndProviders() throws Exception {
        DatabaseCache cache = DatabaseModule.Companion.getInstance().getConfigurationStore();
        try (DbRow row = cache.furnitureActions().loadFurniture()) {
            row.moveToNext();
            assertEquals(List.of(1L, 1L), List.of(row.getLong(0), row.getLong(1)));
        }
    }

    /** J5: shade 1's tags are its own, not those of project 1, which shares its id. */
    @Test
    public void aShadesTagsLeaveOutAProjectOfTheSameId() throws Exception {
        TagTable tags = (TagTable) DatabaseModule.Companion.getInstance().getConfigurationStore().getCache(DatabaseCache.CacheType.TAGS);
        List<String> names = new ArrayList<>();
        try (TypedCursor cursor = tags.queryTags(null, Set.of(1L), SortingOrder.NAME_ASC)) {
            while (cursor.moveToNext()) names.add(cursor.getString(1));
        }
        assertEquals(List.of("Linen"), names);
    }

    private static String tag(long id, String name) {
        return "{\"id\":" + id + ",\"catalog_id\":1,\"translations\":{\"1\":{\"name\":\"" + name + "\",\"position\":" + id
                + "},\"2\":{\"name\":\"" + name + "\",\"position\":" + id + "}},\"updated_at\":1765000000}";
    }

    /** Tag [id] on item 1 of the given type. */
    private static String tagLink(long id, String type) {
        return "{\"id\":" + id + ",\"tag_id\":" + id + ",\"taggable_id\":1,\"taggable_type\":\"" + type + "\",\"updated_at\":1765000000}";
    }

    /** Rows are (container id, target id, count), as TargetLoader reads them. */
    private static Map<Long, Long> countsOfTarget1(DbRow rows) throws Exception {
        Map<Long, Long> counts = new HashMap<>();
        try (rows) {
            while (rows.moveToNext()) {
                assertEquals(1L, rows.getLong(1));
                counts.put(rows.getLong(0), rows.getLong(2));
            }
        }
        return counts;
    }
}
