/*
 * Caches catalog tags in a "tags" table and reads them back filtered and sorted. TagRowMapper
 * turns each server map from sendCall into one row. queryTags builds the filtered, ordered query,
 * and readTag turns the current cursor row into a ServerTag. Both mapping and reading look
 * catalogs up through DataLayerManager, which must exist at that point.
 */
package app.cache.tables2

import app.cache.database.DatabaseCache
import app.common.Pair2
import app.data.cached.DataLayerManager
import app.data.cached.DataLayerManager.DataLayerType
import app.database.tables.QueryBuilder
import app.database.tables.TableValues
import app.database.tables.TypedContentValues
import app.database.tables.TypedCursor
import app.database.tables.TypedCursor.DataType
import app.database.tables.ValueMap
import com.talrerel.osmose.core.model.enums.SortingOrder
import com.talrerel.osmose.core.model.interfaces.Taggable
import com.talrerel.osmose.core.model.objects.runtime.api.ApiCall
import com.talrerel.osmose.core.model.objects.server.ServerTag
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.functions.Function

/**
 * Serialize remote data into tags database cache table.
 */
class TagTable(
        cacheManager: DatabaseCache,
        dataLayerType: DataLayerType?
) : CacheTable(cacheManager, null) {
    override val tableName: String
        get() = "tags"

    override fun create() {
        database.execSql(
                "CREATE TABLE tags (" +
                        "_id INTEGER PRIMARY KEY," +
                        "name VARCHAR," +
                        "catalog_id INTEGER," +
                        "position INTEGER " +
                        ")"
        )
        // Supports the catalog_id filter that queryTags applies.
        database.execSql("CREATE INDEX tags_catalog_id_idx ON tags(catalog_id ASC)")
    }

    override fun prepareTable(drop: Boolean) {
        val database = database
        if (drop) {
            dropTableIfExists("DROP TABLE IF EXISTS ", tableName, database)
        } else {
            database.delete(tableName, null)
        }
    }

    override fun sendCall(call: ApiCall, content: Flowable<ValueMap>): Flowable<TableValues> {
        return content.map(TagRowMapper)
    }

    override val linkedTables: List<Pair2<String, String>>
        get() = emptyList()

    /**
     * Query tags, optionally restricted to a catalog and to the given tagged shades.
     */
    fun queryTags(
            catalogId: Long?,
            taggableIds: Set<Long>,
            sortingOrder: SortingOrder
    ): TypedCursor {
        val builder = QueryBuilder(300, null)
        builder.select("tags", true)
        builder.from("tags")
        // An empty taggableIds set adds no join, so tags are not narrowed by their links.
        // Otherwise the inner join keeps only tags linked to one of the ids with the SHADES
        // taggable type.
        if (!taggableIds.isEmpty()) {
            val join = QueryBuilder.Join("tag_links", "tag_id", "tags", "_id")
            join.addIn("tag_links", "taggable_id", taggableIds)
            join.addEqualsString("tag_links", "taggable_type", Taggable.TaggableType.SHADES.dbValue)
            builder.innerJoin(join)
        }
        // A null catalogId leaves tags from every catalog in the result.
        if (catalogId != null) {
            builder.whereLongEqual("tags", "catalog_id", catalogId.toLong())
        }
        // The branch is chosen by the ordinal of sortingOrder, not by the constant itself. Ordinal
        // 1 sorts by position ascending, 5 by name descending, and 4 or any other ordinal by name
        // ascending. Reordering SortingOrder's constants changes which sort applies.
        when (sortingOrder.ordinal) {
            1 -> builder.orderBy("tags", "position", QueryBuilder.SortOrder.ASC)
            4 -> builder.orderBy("tags", "name", QueryBuilder.SortOrder.ASC)
            5 -> builder.orderBy("tags", "name", QueryBuilder.SortOrder.DESC)
            else -> builder.orderBy("tags", "name", QueryBuilder.SortOrder.ASC)
        }
        // Name is always the secondary sort key
        builder.orderBy("tags", "name", QueryBuilder.SortOrder.ASC)
        // The four DataTypes follow the tags columns in create order, which is the order readTag
        // reads them.
        return database.query(
                builder.toString(),
                DataType.LONG,
                DataType.STRING,
                DataType.LONG,
                DataType.INT
        )
    }

    /**
     * Read the tag at the cursor's current row.
     */
    fun readTag(cursor: TypedCursor): ServerTag {
        // The cursor must sit on a row. The catalog looked up from column 2 is passed on without
        // the !! check that the row mappers use.
        return ServerTag(
                cursor.getLong(0),
                cursor.getString(1),
                DataLayerManager.instance!!.catalogs.fetchCatalog(cursor.getLong(2)),
                cursor.getInt(3)
        )
    }

    /**
     * Map tag to database table columns.
     */
    object TagRowMapper : Function<Any?, TableValues> {
        /**
         * Throws IllegalArgumentException when catalog_id is missing, and fails on !! when
         * DataLayerManager or the catalog is missing.
         */
        override fun apply(o: Any?): TableValues {
            val map = o as ValueMap
            val values = TypedContentValues()
            val rows = ArrayList<TypedContentValues>()
            val catalogId =
                    map.getLongOrNull("catalog_id")
                            ?: throw IllegalArgumentException("Cannot ready catalog id !")
            val translatedRow =
                    TranslatedRow(
                            DataLayerManager.instance!!.catalogs.fetchCatalog(catalogId)!!.translationChoice,
                            map
                    )
            values.putLong("_id", map.getLongOrNull("id"))
            // name and position are read through the translated row, while id and catalog_id come
            // straight from the map.
            values.putString("name", translatedRow.getStringOrNull("name"))
            values.putLong("catalog_id", map.getLongOrNull("catalog_id"))
            values.putDouble("position", translatedRow.getDouble("position"))
            rows.add(values)
            return TableValues("tags", rows)
        }
    }
}
