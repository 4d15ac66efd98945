/*
 * Caches assembly locations and answers the catalog's location queries over them. sendCall maps
 * each server record through LocationMapper into zero or one row, reading text fields through the
 * record's catalog translation setting. loadCollections counts assembly links per assembly and
 * location. searchCollections returns full location rows joined with their per-assembly
 * configuration and the anchor document they belong to, and searchByName returns male locations
 * with their tags. These queries inner-join assembly_link, assembly_configuration,
 * assembly_location_link and documents, so they return rows only once those tables are filled.
 */
package app.cache.tables2

import app.cache.database.DatabaseCache
import app.cache.tables.AssemblyLocationIndexes
import app.catalog.view.action.CollectionSearchActions
import app.common.Pair2
import app.data.cached.DataLayerManager
import app.data.cached.DbRow
import app.data.cached.DataLayerManager.DataLayerType
import app.database.tables.QueryBuilder
import app.database.tables.TableValues
import app.database.tables.TypedContentValues
import app.database.tables.TypedCursor.DataType.BOOLEAN
import app.database.tables.TypedCursor.DataType.LONG
import app.database.tables.TypedCursor.DataType.STRING
import app.database.tables.ValueMap
import com.talrerel.osmose.core.model.enums.SortingOrder
import com.talrerel.osmose.core.model.enums.assembly.LocationType
import com.talrerel.osmose.core.model.objects.runtime.api.ApiCall
import com.talrerel.osmose.core.model.objects.server.AssemblyTags
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.functions.Function

internal class AssemblyLocationsTable(
    cacheManager: DatabaseCache,
    dataLayerType: DataLayerType?,
) : CacheTable(cacheManager, dataLayerType), CollectionSearchActions {
    override fun create() {
        database.execSql(
            "CREATE TABLE $tableName (_id INTEGER PRIMARY KEY,location_type TEXT,name TEXT,guidance TEXT,zones_guidance TEXT,internal_id TEXT,tags TEXT,position INTEGER,config_target TEXT )",
        )
        database.execSql(AssemblyLocationIndexes.internalIdIndex)
    }

    /**
     * Dropping removes the schema, so create must run again before any insert; the other branch
     * keeps the table and its indexes and deletes every row.
     */
    override fun prepareTable(drop: Boolean) {
        if (drop) {
            database.execSql("DROP TABLE IF EXISTS $tableName")
        } else {
            database.delete(tableName, null)
        }
    }

    override fun sendCall(
        call: ApiCall,
        content: Flowable<ValueMap>,
    ): Flowable<TableValues> = content.map(LocationMapper)

    override val tableName: String
        get() = "assembly_locations"

    /**
     * Returns rows of (assembly_id, location_id, link count), grouped by assembly and location. The inner join
     * to accessories keeps only links whose accessory_id exists there.
     */
    override fun loadCollections(assemblyIds: Collection<Long>): DbRow {
        val queryBuilder = QueryBuilder(600, null)
        queryBuilder.select(tableName = "assembly_link", false, "assembly_id", "location_id")
        queryBuilder.countColumn(tableName = "assembly_link", "_id", false)
        queryBuilder.from("assembly_link")
        queryBuilder.innerJoin(
                QueryBuilder.Join(
                    "accessories",
                    "_id",
                    "assembly_link",
                    "accessory_id",
                ),
        )
        queryBuilder.whereIn("assembly_link", "assembly_id", assemblyIds)
        // The second grouping column is qualified inside the string, which gives one row per
        // (assembly_id, location_id) pair; the result types below follow the select order, with
        // the count last.
        queryBuilder.groupBy("assembly_link", "assembly_id, assembly_link.location_id")
        return database.query(
            queryBuilder.toString(),
            LONG,
            LONG,
            LONG,
        )
    }

    override fun searchCollections(
        fileableType: String,
        fileableIds: Collection<Long>,
        assemblyIds: Collection<Long>,
        sorting: SortingOrder?,
    ): DbRow {
        val queryBuilder = QueryBuilder(600, null)
        // The selection starts with every location column in table order. The first nine types in
        // the query below assume that order, so a column added in create needs a matching type
        // there.
        queryBuilder.select(tableName = tableName, distinct = true)
        queryBuilder.select(
            tableName = "assembly_configuration",
            distinct = false,
            "override",
            "filterable",
            "auto_apply_everywhere",
            "auto_add",
            "removable",
            "rotatable",
            "allow_parent_rotation",
            "allow_shade_panel",
            "assembly_id",
        )
        queryBuilder.select("documents", false, "fileable_id")
        queryBuilder.from(tableName)
        // A location survives this join chain only if it is linked to one of assemblyIds, has a
        // configuration row for that same assembly and location, and is attached to an anchor
        // document of the given fileable type and ids. A location linked to two requested
        // assemblies therefore comes back twice, once for each configuration.
        queryBuilder.innerJoin(
            QueryBuilder.Join("assembly_link", "location_id", tableName, "_id")
                .apply { addIn("assembly_link", "assembly_id", assemblyIds) },
        )
        queryBuilder.innerJoin(
            QueryBuilder.Join(
                "assembly_configuration",
                "assembly_id",
                "assembly_link",
                "assembly_id",
            ).apply { addColumnEquals("assembly_configuration", "location_id", "assembly_link", "location_id") },
        )
        queryBuilder.innerJoin(
            QueryBuilder.Join("assembly_location_link", "location_id", tableName, "_id"),
        )
        queryBuilder.innerJoin(
            QueryBuilder.Join("documents", "internal_id", "assembly_location_link", "document_id")
                .apply {
                    addEqualsString("documents", "fileable_type", fileableType)
                    addIn("documents", "fileable_id", fileableIds)
                    addEqualsString("documents", "file_type", "anchor")
                },
        )
        // Null, or any order other than the three listed, falls back to name ascending.
        when (sorting) {
            SortingOrder.NAME_ASC -> queryBuilder.orderBy(tableName, "name", QueryBuilder.SortOrder.ASC)
            SortingOrder.NAME_DSC -> queryBuilder.orderBy(tableName, "name", QueryBuilder.SortOrder.DESC)
            SortingOrder.POSITION -> queryBuilder.orderBy(tableName, "position", QueryBuilder.SortOrder.ASC)
            else -> queryBuilder.orderBy(tableName, "name", QueryBuilder.SortOrder.ASC)
        }
        // There are nineteen types: the nine location columns, the eight configuration flags plus
        // assembly_id, and documents.fileable_id. They must change together with the select calls
        // above.
        return database.query(
            sql = queryBuilder.toString(),
            // Location
            LONG,
            STRING,
            STRING,
            STRING,
            STRING,
            STRING,
            STRING,
            LONG,
            STRING,
            // Joined configuration
            BOOLEAN,
            BOOLEAN,
            BOOLEAN,
            BOOLEAN,
            BOOLEAN,
            BOOLEAN,
            BOOLEAN,
            BOOLEAN,
            LONG,
            // Document
            LONG,
        )
    }

    override fun searchByName(
        fileableType: String,
        fileableIds: Collection<Long>,
    ): DbRow {
        val queryBuilder = QueryBuilder(600, null)
        queryBuilder.select(tableName = tableName, distinct = true, "_id", "tags")
        queryBuilder.select(tableName = "documents", distinct = false, "fileable_id")
        queryBuilder.from(tableName)
        // The location_type filter sits in the join condition, which for an inner join acts like a
        // WHERE, so only male locations are returned. The rows carry only _id, tags and
        // fileable_id; name is used for ordering alone.
        queryBuilder.innerJoin(
            QueryBuilder.Join("assembly_location_link", "location_id", tableName, "_id")
                .apply { addEqualsString(tableName, "location_type", LocationType.MALE.serverValue()) },
        )
        queryBuilder.innerJoin(
            QueryBuilder.Join("documents", "internal_id", "assembly_location_link", "document_id")
                .apply {
                    addEqualsString("documents", "fileable_type", fileableType)
                    addIn("documents", "fileable_id", fileableIds)
                    addEqualsString("documents", "file_type", "anchor")
                },
        )
        queryBuilder.orderBy(tableName, "name", QueryBuilder.SortOrder.ASC)
        return database.query(
            sql = queryBuilder.toString(),
            LONG,
            STRING,
            LONG,
        )
    }

    override val linkedTables: List<Pair2<String, String>>
        get() = emptyList()

    private object LocationMapper : Function<ValueMap, TableValues> {
        override fun apply(location: ValueMap): TableValues {
            val anchors = mutableListOf<TypedContentValues>()
            // location_type is normalized through LocationType, so the stored value is the server
            // form of a recognized type.
            val locationType: String =
                try {
                    LocationType.safeFromValue(location.getStringOrEmpty("location_type"))
                        .serverValue()
                } catch (exception: IllegalArgumentException) {
                    // Unknown location types produce no rows
                    return TableValues(tableName = "assembly_locations", contentValuesList = anchors)
                }
            // This check sits outside the try, so a record without catalog_id throws
            // IllegalArgumentException out of map and ends the Flowable with an error instead of
            // being skipped.
            val catalogId =
                requireNotNull(location.getLongOrNull("catalog_id")) {
                    "Cannot ready catalog id !"
                }
            // This requires DataLayerManager.instance to be set and the catalog to be found,
            // otherwise the !! throws. The catalog's translationChoice goes to TranslatedRow,
            // which serves the name, config_target, guidance, zone_guidance and position reads
            // below; id, internal_id and tags come straight from the raw record.
            val translationChoice = DataLayerManager.instance!!.catalogs.fetchCatalog(catalogId)!!.translationChoice
            val translatedContent = CacheTable.TranslatedRow(translationChoice, location)
            val values = TypedContentValues()
            values.putLong("_id", location.getLongOrNull("id"))
            values.putString("location_type", locationType)
            values.putString("name", translatedContent.getStringOrNull("name"))
            // Each pipe-separated part is trimmed and the parts are rejoined, so " a | b " is
            // stored as "a|b"; a missing value stays null.
            values.putString(
                "config_target",
                translatedContent.getStringOrNull("config_target")
                    ?.split('|')?.joinToString("|", transform = { it.trim() }),
            )
            values.putString("guidance", translatedContent.getStringOrNull("guidance"))
            // The source key is zone_guidance, while the column is zones_guidance.
            values.putString("zones_guidance", translatedContent.getStringOrNull("zone_guidance"))
            values.putString("internal_id", location.getNonBlankString("internal_id"))
            values.putString("tags", AssemblyTags.tagsToString(location.getStringList("tags")))
            values.putDouble("position", translatedContent.getDouble("position"))
            anchors.add(values)
            return TableValues(tableName = "assembly_locations", contentValuesList = anchors)
        }
    }
}
