/*
 * Caches structures from the server in a "structures" table and serves price lookups and cleanup
 * through PriceResetActions, imported here as StructureActions. sendCall runs each server map
 * through StructureRowMapper. The mapper produces one row with a translated name and price,
 * enum-normalized shade styles, and packed support and transformation flags. prepareTable clears
 * or drops the table, create rebuilds it with indexes on catalog_id and is_room, and resetPrices
 * and loadPriceFor work on the stored rows. Mapping needs the structure's catalog to be cached in
 * DataLayerManager already.
 */
package app.cache.tables2

import app.cache.database.DatabaseCache
import app.catalog.view.action.PriceResetActions as StructureActions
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
import com.talrerel.osmose.core.model.enums.shades.ShadeOpacityStyle
import com.talrerel.osmose.core.model.enums.shades.ShadeRotationStyle
import com.talrerel.osmose.core.model.objects.runtime.api.ApiCall
import com.talrerel.osmose.core.model.objects.server.Structure
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.functions.Function

/**
 * Serialize remote data into structures database cache table.
 */
class StructureTable(
        cacheManager: DatabaseCache,
        dataLayerType: DataLayerType?
) : CacheTable(cacheManager, dataLayerType), StructureActions {
    override val tableName: String
        get() = "structures"

    override fun create() {
        database.execSql(
                "CREATE TABLE structures (" +
                        "_id INTEGER PRIMARY KEY," +
                        "name VARCHAR," +
                        "price REAL," +
                        "catalog_id INTEGER," +
                        "reference VARCHAR," +
                        "surface REAL," +
                        "opacity_style VARCHAR," +
                        "rotation_style VARCHAR," +
                        "is_room BOOLEAN," +
                        "support INTEGER," +
                        "transformation INTEGER," +
                        "is_shelf BOOLEAN," +
                        "needs_shelf BOOLEAN " +
                        ")"
        )
        // These indexes let lookups filtered by catalog_id or is_room avoid scanning the whole
        // table.
        database.execSql("CREATE INDEX structures_catalog_id_idx ON structures(catalog_id ASC)")
        database.execSql("CREATE INDEX structures_is_room_idx ON structures(is_room ASC)")
    }

    /**
     * Dropping lets create rebuild the table and its two indexes. Otherwise only the rows are
     * cleared.
     */
    override fun prepareTable(drop: Boolean) {
        val database = database
        if (drop) {
            dropTableIfExists("DROP TABLE IF EXISTS ", tableName, database)
        } else {
            database.delete(tableName, null)
        }
    }

    override fun sendCall(call: ApiCall, content: Flowable<ValueMap>): Flowable<TableValues> {
        return content.map(StructureRowMapper)
    }

    override val linkedTables: List<Pair2<String, String>>
        get() = emptyList()

    /**
     * Collects the ids of structures that no furnitures row references through structure_id, using
     * a left join with a null furnitures._id. It then passes that query to deleteReferencedRows
     * for the structures table.
     */
    override fun resetPrices() {
        val builder = QueryBuilder(200, null)
        builder.select("structures", true, "_id")
        builder.from("structures")
        builder.leftJoin(QueryBuilder.Join("furnitures", "structure_id", "structures", "_id"))
        builder.whereLongEqual("furnitures", "_id", null)
        deleteReferencedRows(
                database,
                "structures",
                builder
        )
    }

    /**
     * The thirteen DataTypes match the thirteen columns of create in order, from _id as LONG
     * through needs_shelf as BOOLEAN. price and surface are read as BIG_DECIMAL and catalog_id as
     * INT. Adding or reordering a column means changing this list at the same position.
     */
    override fun loadPriceFor(structureId: Long): DbRow {
        val builder = QueryBuilder(100, null)
        builder.select("structures", true)
        builder.from("structures")
        builder.whereLongEqual("structures", "_id", structureId)
        return database.query(
                builder.toString(),
                DataType.LONG,
                DataType.STRING,
                DataType.BIG_DECIMAL,
                DataType.INT,
                DataType.STRING,
                DataType.BIG_DECIMAL,
                DataType.STRING,
                DataType.STRING,
                DataType.BOOLEAN,
                DataType.INT,
                DataType.INT,
                DataType.BOOLEAN,
                DataType.BOOLEAN
        )
    }

    /**
     * Map structure to database table columns.
     */
    object StructureRowMapper : Function<Any?, TableValues> {
        /**
         * Throws IllegalArgumentException when catalog_id is missing. The !! operators fail if
         * DataLayerManager or the catalog is missing.
         */
        override fun apply(o: Any?): TableValues {
            val structure = o as ValueMap
            val values = TypedContentValues()
            val rows = ArrayList<TypedContentValues>()
            val catalogId =
                    structure.getLongOrNull("catalog_id")
                            ?: throw IllegalArgumentException("Cannot ready catalog id !")
            val translatedRow =
                    TranslatedRow(
                            DataLayerManager.instance!!.catalogs.fetchCatalog(catalogId)!!.translationChoice,
                            structure
                    )
            values.putLong("_id", structure.getLongOrNull("id"))
            // name and price come through the translated row, so they follow the catalog's
            // translationChoice.
            values.putString("name", translatedRow.getStringOrNull("name"))
            values.putDouble("price", translatedRow.getDouble("price"))
            values.putLong("catalog_id", structure.getLongOrNull("catalog_id"))
            values.putString("reference", structure.getNonBlankString("reference"))
            values.putDouble("surface", structure.getDoubleOrNull("surface"))
            // The server key blackout_support feeds opacity_style, and shade_rotation feeds
            // rotation_style. Each defaults to its enum's DEACTIVATED server value and is
            // normalized through safeFromValue before it is stored.
            values.putString(
                    "opacity_style",
                    ShadeOpacityStyle.safeFromValue(
                            structure.getStringOr(
                                    "blackout_support",
                                    ShadeOpacityStyle.DEACTIVATED.serverValue()
                            )
                    ).serverValue()
            )
            values.putString(
                    "rotation_style",
                    ShadeRotationStyle.safeFromValue(
                            structure.getStringOr(
                                    "shade_rotation",
                                    ShadeRotationStyle.DEACTIVATED.serverValue()
                            )
                    ).serverValue()
            )
            copyBoolean(structure, "is_room", false, values, "is_room")
            // When the placement keys are absent, the inputs are wall false, floor true and
            // ceiling false. A bare structure is therefore packed by dbSupportFlagFromBooleans as
            // floor-only.
            values.putInteger(
                    "support",
                    Structure.dbSupportFlagFromBooleans(
                            structure.getBooleanOr("wall", false),
                            structure.getBooleanOr("floor", true),
                            structure.getBooleanOr("ceiling", false)
                    )
            )
            // When the server omits the movement keys, the defaults are move true, up false and
            // rotate false.
            values.putInteger(
                    "transformation",
                    Structure.dbTransformationFlagFromBooleans(
                            structure.getBooleanOr("move", true),
                            structure.getBooleanOr("up", false),
                            structure.getBooleanOr("rotate", false)
                    )
            )
            copyBoolean(structure, "is_shelf", false, values, "is_shelf")
            // The server key need_shelf is stored in the needs_shelf column.
            copyBoolean(structure, "need_shelf", false, values, "needs_shelf")
            rows.add(values)
            return TableValues("structures", rows)
        }
    }
}
