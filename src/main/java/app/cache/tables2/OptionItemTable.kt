/*
 * Caches option rows in the options table and answers SelectionActions lookups from it. sendCall
 * passes each API value map to OptionItemMapper. The mapper resolves the row's catalog, reads
 * price, ecotax, reference, name and url through that catalog's translation choice, runs
 * pipe-separated string fields through PipeStrings, and returns a one-row TableValues. create
 * builds the table plus the OptionIndexes index, and prepareTable drops or empties it. selectItems
 * reads rows back by option_item_id through a typed cursor.
 */
package app.cache.tables2

import app.cache.database.DatabaseCache
import app.cache.tables.OptionIndexes
import app.catalog.view.action.SelectionActions
import app.common.Pair2
import app.cache.tables2.CacheTable
import app.data.cached.DataLayerManager
import app.data.cached.DbRow
import app.data.cached.DataLayerManager.DataLayerType
import app.database.tables.QueryBuilder
import app.database.tables.TableValues
import app.database.tables.TypedContentValues
import app.database.tables.TypedCursor
import app.database.tables.ValueMap
import app.util.PipeStrings
import com.talrerel.osmose.core.model.objects.runtime.TranslationChoice
import com.talrerel.osmose.core.model.objects.runtime.api.ApiCall
import com.talrerel.osmose.core.model.objects.server.Catalog
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.functions.Function

class OptionItemTable(cacheManager: DatabaseCache, dataLayerType: DataLayerType?) :
    CacheTable(cacheManager, dataLayerType), SelectionActions
{
    // Queries options where option_item_id is in the given ids. The 19 cursor types line up by
    // position with the 19 columns that create defines, for example _id as LONG and price and
    // ecotax as BIG_DECIMAL, so both lists must change together.
    override fun selectItems(optionItemIds: Collection<Long>): DbRow
    {
        return database.query(QueryBuilder(40, null).apply {
            select("options", false)
            from("options")
            whereIn("options", "option_item_id", optionItemIds)
        }.toString(),
                TypedCursor.DataType.LONG,
                TypedCursor.DataType.LONG,
                TypedCursor.DataType.STRING,
                TypedCursor.DataType.STRING,
                TypedCursor.DataType.STRING,
                TypedCursor.DataType.STRING,
                TypedCursor.DataType.STRING,
                TypedCursor.DataType.STRING,
                TypedCursor.DataType.STRING,
                TypedCursor.DataType.DOUBLE,
                TypedCursor.DataType.DOUBLE,
                TypedCursor.DataType.DOUBLE,
                TypedCursor.DataType.DOUBLE,
                TypedCursor.DataType.DOUBLE,
                TypedCursor.DataType.BIG_DECIMAL,
                TypedCursor.DataType.BIG_DECIMAL,
                TypedCursor.DataType.STRING,
                TypedCursor.DataType.STRING,
                TypedCursor.DataType.STRING)
    }

    override val linkedTables: List<Pair2<String, String>> get() = emptyList()

    // Each map yields one TableValues. An exception from the mapper, such as a missing catalog_id,
    // ends the Flowable with an error.
    override fun sendCall(call: ApiCall, content: Flowable<ValueMap>): Flowable<TableValues> =
            content.map(OptionItemMapper)

    override val tableName: String get() = "options"

    override fun create()
    {
        val database = database
        database.execSql(
                "CREATE TABLE options (_id INTEGER PRIMARY KEY," +
                "option_item_id TEXT," +
                "variant_reference TEXT," +
                "shade_references TEXT," +
                "c_string_1 TEXT," +
                "c_string_2 TEXT," +
                "c_string_3 TEXT," +
                "c_string_4 TEXT," +
                "c_string_5 TEXT," +
                "c_number_1 REAL," +
                "c_number_2 REAL," +
                "c_number_3 REAL," +
                "c_number_4 REAL," +
                "c_number_5 REAL," +
                "price REAL," +
                "ecotax REAL," +
                "reference TEXT," +
                "name TEXT," +
                "url TEXT )")
        // Runs after CREATE TABLE because the index statement names the options table.
        database.execSql(OptionIndexes.optionIndex)
    }

    override fun prepareTable(dropTables: Boolean)
    {
        val database = database
        // Dropping the table also drops its index, so create must run again. The else branch calls
        // delete with no condition and keeps the schema.
        if (dropTables)
        {
            database.execSql("DROP TABLE IF EXISTS options")
        }
        else
        {
            database.delete("options", null)
        }
    }

    // Holds no state, but each call looks up a catalog through DataLayerManager, so mapping
    // depends on that shared instance and its catalogs.
    object OptionItemMapper : Function<ValueMap, TableValues>
    {
        @Throws(Exception::class)
        override fun apply(option: ValueMap): TableValues
        {
            val tableValues = TypedContentValues()
            val options: MutableList<TypedContentValues> = ArrayList()

            // A missing catalog_id throws IllegalArgumentException before any value is written.
            val catalogId = option.getLongOrNull("catalog_id") ?: throw IllegalArgumentException("Cannot ready catalog id !")
            // Both !! throw NullPointerException, one when DataLayerManager.instance is unset and
            // the other when fetchCatalog returns null for the id. Every mapped row therefore
            // needs a catalog the data layer already knows.
            val catalog: Catalog = DataLayerManager.instance!!.catalogs.fetchCatalog(catalogId)!!
            val translationChoice: TranslationChoice = catalog.translationChoice
            // Only price, ecotax, reference, name and url are read through this translated view;
            // every other field comes straight from the raw map.
            val translatedOption =
                TranslatedRow(translationChoice, option)

            // Nullable reads let a missing id or option_item_id go in as null.
            tableValues.putLong("_id", option.getLongOrNull("id"))
            tableValues.putLong("option_item_id", option.getLongOrNull("option_item_id"))
            // variant_reference is stored as read, while shade_references and the five c_string
            // fields also pass through PipeStrings.normalizePipes.
            tableValues.putString(
                    "variant_reference",
                    option.getNonBlankString("variant_reference"))
            tableValues.putString(
                    "shade_references",
                    PipeStrings.normalizePipes(option.getNonBlankString("shade_references")))
            tableValues.putString(
                    "c_string_1",
                    PipeStrings.normalizePipes(option.getNonBlankString("c_string_1")))
            tableValues.putString(
                    "c_string_2",
                    PipeStrings.normalizePipes(option.getNonBlankString("c_string_2")))
            tableValues.putString(
                    "c_string_3",
                    PipeStrings.normalizePipes(option.getNonBlankString("c_string_3")))
            tableValues.putString(
                    "c_string_4",
                    PipeStrings.normalizePipes(option.getNonBlankString("c_string_4")))
            tableValues.putString(
                    "c_string_5",
                    PipeStrings.normalizePipes(option.getNonBlankString("c_string_5")))
            // The five custom numbers use getDoubleOrNull, so an absent value is stored as null.
            tableValues.putDouble("c_number_1", option.getDoubleOrNull("c_number_1"))
            tableValues.putDouble("c_number_2", option.getDoubleOrNull("c_number_2"))
            tableValues.putDouble("c_number_3", option.getDoubleOrNull("c_number_3"))
            tableValues.putDouble("c_number_4", option.getDoubleOrNull("c_number_4"))
            tableValues.putDouble("c_number_5", option.getDoubleOrNull("c_number_5"))
            // price and ecotax are written as doubles, but selectItems reads those columns back as
            // BIG_DECIMAL.
            tableValues.putDouble("price", translatedOption.getDoubleOrNull("price"))
            tableValues.putDouble("ecotax", translatedOption.getDoubleOrNull("ecotax"))
            tableValues.putString("reference", translatedOption.getStringOrNull("reference"))
            tableValues.putString("name", translatedOption.getStringOrNull("name"))
            tableValues.putString("url", translatedOption.getStringOrNull("url"))

            // One row per input map, and the name passed to TableValues must equal tableName.
            options.add(tableValues)

            return TableValues("options", options)
        }
    }
}
