/*
 * Caches zones and answers selection-filter queries on them. sendCall maps each server record to
 * one zones row, reading text through the translation choice of the record's catalog.
 * clearSelection deletes zones that no zone_link row points to. loadSelection and filterItems read
 * zones together with the dressing_shade_link, shades, dressing_configuration, zone_link and
 * documents tables, which must exist for those queries to run.
 */
package app.cache.tables2

import app.cache.database.DatabaseCache
import app.catalog.view.action.SelectionFilterActions
import app.common.Pair2
import app.data.cached.DataLayerManager.DataLayerType
import app.database.tables.QueryBuilder
import app.database.tables.dropTable
import app.database.tables.TableValues
import app.database.tables.TypedContentValues
import app.database.tables.TypedCursor.DataType
import app.database.tables.ValueMap
import app.database.tables.deleteReferencedRows
import com.talrerel.osmose.core.model.enums.SortingOrder
import com.talrerel.osmose.core.model.objects.runtime.api.ApiCall
import com.talrerel.osmose.core.model.objects.server.Zone
import app.data.cached.DataLayerManager
import io.reactivex.rxjava3.core.Flowable

/**
 * Saves zone.
 */
class ZoneTable(
    cacheManager: DatabaseCache,
    dataLayerType: DataLayerType?
) : CacheTable(cacheManager, dataLayerType),
    SelectionFilterActions {

    override val tableName = "zones"

    override val linkedTables get() = emptyList<Pair2<String, String>>()

    override fun create() =
        database.execSql(
            "CREATE TABLE zones (_id INTEGER PRIMARY KEY,name TEXT,guidance TEXT,material_ids TEXT,position INTEGER,config_target TEXT,rotation_increment INTEGER )"
        )

    override fun prepareTable(drop: Boolean) {
        if (drop) dropTable(database, "zones", true)
        else database.delete("zones", null)
    }

    override fun sendCall(
        call: ApiCall,
        content: Flowable<ValueMap>
    ): Flowable<TableValues> = content.map { t ->
        val row = TypedContentValues()
        val rows = ArrayList<TypedContentValues>()

        //catalog id as long to know language
        val catalogId = t.getLongOrNull("catalog_id")
            ?: throw IllegalArgumentException("Cannot ready catalog id !")

        // catalog to get translation choice
        val catalog = DataLayerManager.instance!!
            .catalogs.fetchCatalog(catalogId)!!
        // As in the video mapper, a missing catalog_id, DataLayerManager instance or catalog
        // throws inside map and ends the Flowable with an error.
        val transChoice = catalog.translationChoice
        val json = TranslatedRow(transChoice, t)
        row.apply {
            putLong("_id", t.getLongOrNull("id"))
            putString("name", json.getStringOrNull("name"))
            // config_target is a '|' separated list whose entries are trimmed, so "a | b " becomes
            // "a|b"; a null value stays null through the safe calls.
            putString("config_target",
                json.getStringOrNull("config_target")
                    ?.split('|')
                    ?.joinToString("|") { it.trim() })
            putString("guidance", json.getStringOrNull("guidance"))
            // The material id list is stored as one string in the format Zone.materialIdsToString
            // produces.
            putString("material_ids", Zone.materialIdsToString(t.getStringList("material_ids")))
            putDouble("position", json.getDouble("position"))
            // rotation_increment is read from the raw record, not the translated one.
            putFloat("rotation_increment", t.getFloatOrNull("rotation_increment"))
        }
        rows.add(row)

        TableValues("zones", rows)
    }

    /**
     * Deletes the zones that no zone link references.
     */
    override fun clearSelection() {
        // The LEFT JOIN keeps every zone and fills the zone_link columns with null when no link
        // has a zone_id equal to the zone's _id. Comparing zone_link._id with null then keeps only
        // those unlinked zones, and the true flag makes the selected ids distinct.
        val query = QueryBuilder(200, null).run {
            select("zones", true, "_id")
            from("zones")
            leftJoin(QueryBuilder.Join("zone_link", "zone_id", "zones", "_id"))
            whereLongEqual("zone_link", "_id", null)
            return@run this
        }
        // The id query is handed to deleteReferencedRows together with the zones table to remove
        // those rows.
        deleteReferencedRows(database, "zones", query)
    }

    /**
     * One row per dressing and zone among the given dressings: dressing_id, zone_id and how many
     * shade links that pair has. The join to shades drops links whose shade row is missing from the count.
     */
    override fun loadSelection(dressingIds: Collection<Long>) = database.query(
        QueryBuilder(600, null).run {
            select("dressing_shade_link", false, "dressing_id", "zone_id")
            countColumn("dressing_shade_link", "_id", false)
            from("dressing_shade_link")
            innerJoin(QueryBuilder.Join("shades", "_id", "dressing_shade_link", "shade_id"))
            whereIn("dressing_shade_link", "dressing_id", dressingIds)
            // Grouping on both columns yields one count per pair: three links for dressing 5 and
            // zone 2 become the row 5, 2, 3.
            groupBy("dressing_shade_link", "dressing_id, dressing_shade_link.zone_id")
            return@run this
        }.toString(),
        DataType.LONG,
        DataType.LONG,
        DataType.LONG
    )

    override fun filterItems(
        fileableType: String,
        fileableIds: Collection<Long>,
        dressingIds: Collection<Long>,
        sorting: SortingOrder?
    ) = database.query(
        QueryBuilder(600, null).run {
            // Selects distinct zone columns plus the dressing configuration flags and the
            // document's fileable_id, so one zone can come back once for each distinct dressing
            // and fileable_id combination.
            select("zones", true)
            select("dressing_configuration",
                false,
                "override",
                "filterable",
                "auto_apply_everywhere",
                "auto_add",
                "dressing_id"
            )
            select("documents", false, "fileable_id")
            from("zones")
            // Every join is an inner join, so a zone is returned only when it has a shade link for
            // one of dressingIds, a configuration row for the same dressing and zone, and a
            // zone_link to a document that meets the conditions below.
            innerJoin(QueryBuilder.Join("dressing_shade_link", "zone_id", "zones", "_id")
                .apply { addIn("dressing_shade_link", "dressing_id", dressingIds) })
            innerJoin(
                QueryBuilder.Join(
                "dressing_configuration", "dressing_id", "dressing_shade_link", "dressing_id")
                .apply {
                    addColumnEquals("dressing_configuration",
                        "zone_id",
                        "dressing_shade_link",
                        "zone_id")
                }
            )
            innerJoin(
                QueryBuilder.Join("zone_link", "zone_id", "zones", "_id",
                ))
            // The document conditions sit in the join: fileable_type must equal fileableType,
            // fileable_id must be in fileableIds, and file_type must be model.
            innerJoin(QueryBuilder.Join("documents", "internal_id", "zone_link", "document_id")
                .apply {
                    addEqualsString("documents", "fileable_type", fileableType)
                    addIn("documents", "fileable_id", fileableIds)
                    addEqualsString("documents", "file_type", "model")
                })
            // A null or any other sorting value falls back to name ascending, the same order as
            // NAME_ASC.
            when (sorting) {
                SortingOrder.POSITION -> orderBy("zones",
                    "position",
                    QueryBuilder.SortOrder.ASC)
                SortingOrder.NAME_ASC -> orderBy("zones",
                    "name",
                    QueryBuilder.SortOrder.ASC)
                SortingOrder.NAME_DSC -> orderBy("zones",
                    "name",
                    QueryBuilder.SortOrder.DESC)
                else -> orderBy("zones", "name", QueryBuilder.SortOrder.ASC)
            }
            return@run this
        }.toString(),
        DataType.LONG,
        DataType.STRING,
        DataType.STRING,
        DataType.STRING,
        DataType.LONG,
        DataType.STRING,
        DataType.FLOAT,
        DataType.BOOLEAN,
        DataType.BOOLEAN,
        DataType.BOOLEAN,
        DataType.BOOLEAN,
        DataType.LONG,
        DataType.LONG
    )
}
