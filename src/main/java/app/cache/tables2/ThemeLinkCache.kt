/*
 * Caches theme links, rows pairing a theme with a zone and a shade, in the theme_links table.
 * sendCall maps each server record to one row, and create builds the table with indexes on
 * theme_id and zone_id. clearResult deletes links whose theme is no longer cached. loadResult
 * reads the links of given themes, joined to their shades, in one of two column layouts.
 */
package app.cache.tables2

import app.cache.database.DatabaseCache
import app.catalog.view.action.ResultActions
import app.catalog.view.action.ResultActions.ResultMode
import app.data.cached.DataLayerManager.DataLayerType
import app.data.cached.DbRow
import app.database.tables.QueryBuilder
import app.database.tables.TableValues
import app.database.tables.TypedContentValues
import app.database.tables.TypedCursor.DataType.LONG
import app.database.tables.TypedCursor.DataType.STRING
import app.database.tables.ValueMap
import app.database.tables.deleteReferencedRows
import app.common.Pair2
import com.talrerel.osmose.core.model.objects.runtime.api.ApiCall
import io.reactivex.rxjava3.core.Flowable

class ThemeLinkCache(
    cacheManager: DatabaseCache,
    dataLayerType: DataLayerType?
) : CacheTable(cacheManager, dataLayerType), ResultActions {

    /**
     * Every record produces exactly one row; all four columns are read with OrNull getters, so
     * missing keys give null columns rather than errors.
     */
    override fun sendCall(call: ApiCall, content: Flowable<ValueMap>): Flowable<TableValues> {
        return content.map { map ->
            val themeLinkValues = TypedContentValues()
            val themeLinkContentValues = arrayListOf<TypedContentValues>()
            themeLinkValues.putLong("_id", map.getLongOrNull("id"))
            themeLinkValues.putLong("theme_id", map.getLongOrNull("theme_id"))
            themeLinkValues.putLong("zone_id", map.getLongOrNull("zone_id"))
            themeLinkValues.putLong("shade_id", map.getLongOrNull("shade_id"))
            themeLinkContentValues.add(themeLinkValues)
            TableValues("theme_links", themeLinkContentValues)
        }
    }

    override val tableName: String get() {
        return "theme_links"
    }

    override val linkedTables: List<Pair2<String, String>> get() {
        return emptyList()
    }

    override fun create() {
        database.execSql(
            "CREATE TABLE theme_links (_id INTEGER PRIMARY KEY," +
                "theme_id INTEGER," +
                "zone_id INTEGER," +
                "shade_id INTEGER )"
        )
        // The theme_id index backs the whereIn filter in loadResult and the join on theme_id in
        // clearResult.
        database.execSql("CREATE INDEX theme_links_theme_id_idx ON theme_links(theme_id ASC)")
        database.execSql("CREATE INDEX theme_links_zone_id_idx ON theme_links(zone_id ASC)")
    }

    /**
     * When dropTable is false the existing table is kept and only its rows are deleted.
     */
    override fun prepareTable(dropTable: Boolean) {
        val db = database
        if (dropTable) {
            db.execSql("DROP TABLE IF EXISTS " + "theme_links")
        } else {
            db.delete("theme_links", null)
        }
    }

    override fun clearResult() {
        // Removes the links whose theme no longer exists
        val builder = QueryBuilder(200, null)
        // Only theme_links._id is selected: the key of each row to remove.
        builder.select("theme_links", true, "_id")
        builder.from("theme_links")
        builder.leftJoin(QueryBuilder.Join("themes", "_id", "theme_links", "theme_id"))
        // With the left join, a link whose theme_id matches no themes row gets a null themes._id
        // and is kept by this filter. For example, a link with theme_id 5 is removed when themes
        // has no row 5. A null theme_id matches nothing, so such links are removed too.
        builder.whereLongEqual("themes", "_id", null)
        deleteReferencedRows(database, "theme_links", builder)
    }

    /**
     * CLASSIC returns every theme_links column plus three shade columns; SHADE_IDS_ONLY returns only
     * shade_id. Any other mode throws.
     */
    override fun loadResult(themeIds: Collection<Long>, requestType: ResultMode): DbRow {
        val builder = QueryBuilder(300, null)
        when (requestType) {
            ResultMode.CLASSIC -> {
                builder.select("theme_links", true)
                builder.select("shades", false, "reference", "categories", "family")
            }
            ResultMode.SHADE_IDS_ONLY -> builder.select("theme_links", true, "shade_id")
            else -> throw IllegalArgumentException("Unsupported theme link request type : $requestType")
        }
        builder.from("theme_links")
        // Inner join in both modes: links whose shade_id matches no shades row are never returned,
        // even in SHADE_IDS_ONLY.
        builder.innerJoin(QueryBuilder.Join("shades", "_id", "theme_links", "shade_id"))
        builder.whereIn("theme_links", "theme_id", themeIds)
        val cursor = when (requestType) {
            // Four LONGs for _id, theme_id, zone_id and shade_id, then three STRINGs for
            // reference, categories and family; this order must track the select calls above.
            ResultMode.CLASSIC -> database.query(
                builder.toString(),
                LONG, LONG, LONG, LONG,
                STRING, STRING, STRING
            )
            ResultMode.SHADE_IDS_ONLY -> database.query(builder.toString(), LONG)
            else -> throw IllegalArgumentException("Unsupported theme link request type : $requestType")
        }
        return cursor
    }
}
