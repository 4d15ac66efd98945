/*
 * Caches collection records from the server in a local "collections" table and answers group
 * queries against it. Each incoming ValueMap passes through sendCall into CollectionRowMapper,
 * which turns it into a one-row TableValues for the collections table and uses the owning
 * catalog's translation choice for translated text. prepareTable clears or drops the table before
 * a reload, and create builds the schema. resetGroups and loadGroups, from GroupActions, prune and
 * read the rows once they are stored. The mapper needs the referenced catalog to be present in
 * DataLayerManager's catalogs before any collection is mapped.
 */
package app.cache.tables2

import app.cache.database.DatabaseCache
import app.catalog.view.action.GroupActions
import app.common.Pair2
import app.data.cached.DataLayerManager
import app.data.cached.DataLayerManager.DataLayerType
import app.data.cached.DbRow
import app.database.tables.QueryBuilder
import app.database.tables.TableValues
import app.database.tables.TypedContentValues
import app.database.tables.TypedCursor.DataType
import app.database.tables.ValueMap
import app.database.tables.deleteReferencedRows
import com.talrerel.osmose.core.model.objects.runtime.api.ApiCall
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.functions.Function

/**
 * Serialize remote data into collections database cache table.
 */
class CollectionTable(
        cacheManager: DatabaseCache,
        dataLayerType: DataLayerType?
) : CacheTable(cacheManager, dataLayerType), GroupActions {
    override val tableName: String
        get() = "collections"

    override fun create() {
        database.execSql(
                "CREATE TABLE collections (" +
                        "_id INTEGER PRIMARY KEY," +
                        "catalog_id INTEGER," +
                        "name TEXT," +
                        "reference TEXT," +
                        "observation TEXT," +
                        "technical_information TEXT," +
                        "technical_description TEXT," +
                        "style TEXT," +
                        "provider_id INTEGER," +
                        "provider_name TEXT," +
                        "designer_name TEXT," +
                        "congres TEXT," +
                        "active BOOLEAN," +
                        "web_sending BOOLEAN " +
                        ")"
        )
    }

    /**
     * With drop true the table is removed so that create can rebuild it. Otherwise delete runs
     * with a null condition, which empties the rows but keeps the schema.
     */
    override fun prepareTable(drop: Boolean) {
        val database = database
        if (drop) {
            dropTableIfExists("DROP TABLE IF EXISTS ", tableName, database)
        } else {
            database.delete(tableName, null)
        }
    }

    /**
     * Each emitted ValueMap becomes exactly one TableValues, and an exception thrown by the mapper
     * ends the Flowable with that error.
     */
    override fun sendCall(call: ApiCall, content: Flowable<ValueMap>): Flowable<TableValues> {
        return content.map(CollectionRowMapper)
    }

    override val linkedTables: List<Pair2<String, String>>
        get() = emptyList()

    /**
     * Selects the ids of collections that no furnitures row points to. The left join on
     * furnitures.collection_id keeps every collection, and the null match on furnitures._id keeps
     * only those without a furniture. That id query is then handed to deleteReferencedRows for the
     * collections table.
     */
    override fun resetGroups() {
        val builder = QueryBuilder(200, null)
        builder.select("collections", true, "_id")
        builder.from("collections")
        builder.leftJoin(QueryBuilder.Join("furnitures", "collection_id", "collections", "_id"))
        builder.whereLongEqual("furnitures", "_id", null)
        deleteReferencedRows(
                database,
                "collections",
                builder
        )
    }

    /**
     * The three DataTypes must stay in the same order as the selected columns: _id as LONG, then
     * name and technical_information as STRING.
     */
    override fun loadGroups(collectionIds: Collection<Long>): DbRow {
        val database = database
        val builder = QueryBuilder(60, null)
        builder.select("collections", false, "_id", "name", "technical_information")
        builder.from("collections")
        builder.whereIn("collections", "_id", collectionIds)
        return database.query(builder.toString(), DataType.LONG, DataType.STRING, DataType.STRING)
    }

    /**
     * Map collection to database table columns.
     */
    object CollectionRowMapper : Function<Any?, TableValues> {
        /**
         * Throws IllegalArgumentException when catalog_id is missing. The two !! operators throw
         * if DataLayerManager has no instance or the catalog is not cached, so catalogs must be
         * loaded before collections are mapped.
         */
        override fun apply(o: Any?): TableValues {
            val map = o as ValueMap
            val rows = ArrayList<TypedContentValues>()
            val contentValues = TypedContentValues()
            val catalogId =
                    map.getLongOrNull("catalog_id")
                            ?: throw IllegalArgumentException("Cannot ready catalog id !")
            val translatedRow =
                    TranslatedRow(
                            DataLayerManager.instance!!.catalogs.fetchCatalog(catalogId)!!.translationChoice,
                            map
                    )
            // _id comes from the server's "id" key and may be null. catalog_id can use getLong
            // because its presence was already checked above.
            contentValues.putLong("_id", map.getLongOrNull("id"))
            contentValues.putLong("catalog_id", map.getLong("catalog_id"))
            // name and technical_information are read through the translated row, so they follow
            // the catalog's translationChoice. The server key for the latter is the plural
            // "technical_informations".
            contentValues.putString("name", translatedRow.getString("name"))
            contentValues.putString("reference", map.getStringOrEmpty("reference"))
            contentValues.putString("observation", map.getNonBlankString("observation"))
            contentValues.putString(
                    "technical_information",
                    translatedRow.getStringOrNull("technical_informations")
            )
            contentValues.putString(
                    "technical_description",
                    map.getNonBlankString("technical_description")
            )
            contentValues.putString("style", map.getNonBlankString("style"))
            contentValues.putLong("provider_id", map.getLongOrNull("provider_id"))
            contentValues.putString("provider_name", map.getNonBlankString("provider_name"))
            contentValues.putString("designer_name", map.getNonBlankString("designer_name"))
            // The result of the inner resolveBooleanOr becomes an argument of resolveBoolean, and
            // that result is stored as web_sending. Both helpers receive contentValues, so any
            // column they write there ends up in the same row.
            contentValues.putBoolean(
                    "web_sending",
                    resolveBoolean(
                            contentValues,
                            "active",
                            resolveBooleanOr(
                                    contentValues,
                                    "congres",
                                    map.getNonBlankString("congres"),
                                    map,
                                    "active"
                            ),
                            map,
                            "web_sending"
                    )
            )
            // Each input map yields exactly one row in the returned TableValues.
            rows.add(contentValues)
            return TableValues("collections", rows)
        }
    }
}
