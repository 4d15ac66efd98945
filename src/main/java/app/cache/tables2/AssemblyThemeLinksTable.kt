/*
 * Manages the local assembly_theme_links cache table: it creates the table and its indexes,
 * empties or drops it, stores server rows through AssemblyThemeLinksMapper, and reads links joined
 * to their accessories. loadItem looks links up by theme. refreshItems removes links that have no
 * matching theme in assembly_themes.
 */
package app.cache.tables2

import app.cache.database.DatabaseCache
import app.catalog.view.action.ItemActions
import app.common.Pair2
import app.data.cached.DataLayerManager
import app.data.cached.DbRow
import app.database.tables.QueryBuilder
import app.database.tables.TableValues
import app.database.tables.TypedCursor
import app.database.tables.ValueMap
import app.database.tables.deleteReferencedRows
import com.talrerel.osmose.core.model.objects.runtime.api.ApiCall
import io.reactivex.rxjava3.core.Flowable

class AssemblyThemeLinksTable(
    cacheManager: DatabaseCache,
    dataLayerType: DataLayerManager.DataLayerType?
) : app.cache.tables2.CacheTable(cacheManager, dataLayerType), ItemActions {
    override val tableName: String get() = "assembly_theme_links"

    override val linkedTables: List<Pair2<String, String>> get() = emptyList()

    override fun create() {
        database.execSql("CREATE TABLE assembly_theme_links (_id INTEGER PRIMARY KEY,theme_id INTEGER,location_id INTEGER,accessory_id INTEGER )")
        // theme_id is indexed because both loadItem's filter and refreshItems' join match on it.
        database.execSql("CREATE INDEX assembly_theme_links_theme_id_idx ON assembly_theme_links(theme_id ASC)")
        database.execSql("CREATE INDEX assembly_theme_links_location_id_idx ON assembly_theme_links(location_id ASC)")
    }

    override fun prepareTable(drop: Boolean) {
        val db = database
        if (drop) {
            dropTableIfExists("DROP TABLE IF EXISTS ", "assembly_theme_links", db)
        } else {
            db.delete("assembly_theme_links", null)
        }
    }

    /**
     * id is matched against theme_id, not _id, so the result holds every link of that theme; the
     * inner join drops links whose accessory_id has no row in accessories.
     */
    override fun loadItem(id: Long): DbRow {
        val query = QueryBuilder(300, null)
        query.select("assembly_theme_links", true)
        query.select(
            "accessories",
            false,
            "incremental_anchor_id",
            "reference",
            "family"
        )
        query.from("assembly_theme_links")
        query.innerJoin(QueryBuilder.Join("accessories", "_id", "assembly_theme_links", "accessory_id"))
        query.whereLongEqual("assembly_theme_links", "theme_id", id)
        // The cursor types follow the select order: the four link columns as LONG, then
        // incremental_anchor_id as BOOLEAN, and reference and family as STRING.
        return database.query(
            query.toString(),
            TypedCursor.DataType.LONG,
            TypedCursor.DataType.LONG,
            TypedCursor.DataType.LONG,
            TypedCursor.DataType.LONG,
            TypedCursor.DataType.BOOLEAN,
            TypedCursor.DataType.STRING,
            TypedCursor.DataType.STRING
        )
    }

    override fun sendCall(call: ApiCall, content: Flowable<ValueMap>): Flowable<TableValues> {
        // Each incoming server row becomes one single-row TableValues.
        return content.map(AssemblyThemeLinksMapper)
    }

    // Deletes the links whose theme no longer exists.
    override fun refreshItems() {
        val query = QueryBuilder(200, null)
        query.select("assembly_theme_links", true, "_id")
        query.from("assembly_theme_links")
        // The left join keeps every link, and a link with no matching theme gets a null
        // assembly_themes._id, which the where clause then selects.
        query.leftJoin(QueryBuilder.Join("assembly_themes", "_id", "assembly_theme_links", "theme_id"))
        query.whereLongEqual("assembly_themes", "_id", null)
        deleteReferencedRows(database, "assembly_theme_links", query)
    }
}
