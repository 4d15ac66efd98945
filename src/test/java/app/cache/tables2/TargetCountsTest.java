package app.cache.tables2;

import static org.junit.Assert.assertEquals;

import app.cache.database.DatabaseCache;
import app.core.common.data.database.DatabaseModule;
import app.data.cached.DbRow;
import com.talrerel.osmose.android.CatalogServerRule;
import com.talrerel.osmose.android.StartApp;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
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
 * also names the XL sofa's provider).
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
