/*
 * Caches assembly themes and serves the theme lookups for an assembly. ThemeMapper turns each
 * server record into one row with a translated name, price and position. loadSort returns the
 * count and price total of an assembly's themes, sortBy lists them with optional filters and
 * ordering, and sortItems prunes themes whose assembly has no furniture row. sortItems reads
 * furnitures, so it gives the intended result only after that table has been filled.
 */
package app.cache.tables2

import app.cache.database.DatabaseCache
import app.catalog.view.action.SortActions
import app.common.Pair2
import app.data.cached.DataLayerManager
import app.data.cached.DbRow
import app.data.cached.DataLayerManager.DataLayerType
import app.database.tables.QueryBuilder
import app.database.tables.TableValues
import app.database.tables.TypedContentValues
import app.database.tables.TypedCursor.DataType.BIG_DECIMAL
import app.database.tables.TypedCursor.DataType.BOOLEAN
import app.database.tables.TypedCursor.DataType.DOUBLE
import app.database.tables.TypedCursor.DataType.LONG
import app.database.tables.TypedCursor.DataType.STRING
import app.database.tables.ValueMap
import app.database.tables.deleteReferencedRows
import com.talrerel.osmose.core.model.enums.SortingOrder
import com.talrerel.osmose.core.model.objects.runtime.api.ApiCall
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.functions.Function

internal class AssemblyThemesTable(
    cacheManager: DatabaseCache,
    dataLayerType: DataLayerType?,
) : CacheTable(cacheManager, dataLayerType), SortActions {
    override fun create() {
        database.execSql(
            "CREATE TABLE $tableName (_id INTEGER PRIMARY KEY,name VARCHAR,price INTEGER,is_default INTEGER,assembly_id INTEGER,position INTEGER )",
        )
        // assembly_id is used by loadSort, by sortBy and by the furniture join in sortItems; the
        // is_default index backs the hasDefault filter in sortBy.
        database.execSql(
            "CREATE INDEX ${tableName}_assembly_id_idx ON $tableName(assembly_id ASC)",
        )

        database.execSql(
            "CREATE INDEX ${tableName}_is_default_idx ON $tableName(is_default ASC)",
        )
    }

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
    ): Flowable<TableValues> = content.map(ThemeMapper)

    override val tableName: String
        get() = "assembly_themes"

    /**
     * The aggregate has no GROUP BY, so the result is a single row even when the assembly has no
     * themes: a count of 0 and, in SQL, a NULL sum. The accessoryId argument is matched against
     * assembly_id.
     */
    override fun loadSort(accessoryId: Long): DbRow {
        val queryBuilder = QueryBuilder(350, null)
        queryBuilder.countExpression("*", false)
        queryBuilder.selectSum(tableName = tableName, "price")
        queryBuilder.from(tableName)
        queryBuilder.whereLongEqual(tableName, "assembly_id", accessoryId)
        return database.query(
            sql = queryBuilder.toString(),
            LONG,
            DOUBLE,
        )
    }

    override fun sortBy(
        itemId: Long?,
        categoryId: Long,
        hasDefault: Boolean,
        sorting: SortingOrder?,
    ): DbRow {
        val queryBuilder = QueryBuilder(400, null)
        queryBuilder.select(tableName = tableName, distinct = true)
        queryBuilder.from(tableName)
        // Each where call narrows the result. For example, itemId 7, categoryId 3 and hasDefault
        // true select at most theme 7, and only if it belongs to assembly 3 and is the default,
        // since _id is the primary key.
        if (itemId != null) {
            queryBuilder.whereLongEqual(tableName, "_id", itemId)
        }
        queryBuilder.whereLongEqual(tableName, "assembly_id", categoryId)
        if (hasDefault) {
            queryBuilder.whereBoolean(tableName, "is_default", true)
        }
        // Unlike the location search, price orders are supported here; null or an unlisted order
        // sorts by name ascending.
        when (sorting) {
            SortingOrder.NAME_ASC -> queryBuilder.orderBy(tableName, "name", QueryBuilder.SortOrder.ASC)
            SortingOrder.NAME_DSC -> queryBuilder.orderBy(tableName, "name", QueryBuilder.SortOrder.DESC)
            SortingOrder.PRICE_ASC -> queryBuilder.orderBy(tableName, "price", QueryBuilder.SortOrder.ASC)
            SortingOrder.PRICE_DSC -> queryBuilder.orderBy(tableName, "price", QueryBuilder.SortOrder.DESC)
            SortingOrder.POSITION -> queryBuilder.orderBy(tableName, "position", QueryBuilder.SortOrder.ASC)
            else -> queryBuilder.orderBy(tableName, "name", QueryBuilder.SortOrder.ASC)
        }
        // The types follow the create column order (_id, name, price, is_default, assembly_id,
        // position), with price read as BIG_DECIMAL.
        return database.query(
            queryBuilder.toString(),
            LONG,
            STRING,
            BIG_DECIMAL,
            BOOLEAN,
            LONG,
            LONG,
        )
    }

    // Deletes the themes whose assembly has no furniture
    override fun sortItems() {
        val queryBuilder = QueryBuilder(200, null)
        queryBuilder.select(tableName = tableName, distinct = true, "_id")
        queryBuilder.from(tableName)
        // The left join keeps every theme and leaves the furniture columns null where no furniture
        // shares its assembly_id. The null test on furnitures._id picks those themes, and only
        // their _id is selected for deleteReferencedRows.
        queryBuilder.leftJoin(
            QueryBuilder.Join(
                "furnitures",
                "assembly_id",
                "assembly_themes",
                "assembly_id",
            ),
        )
        queryBuilder.whereLongEqual("furnitures", "_id", null)
        deleteReferencedRows(
            database,
            tableName,
            queryBuilder,
        )
    }

    override val linkedTables: List<Pair2<String, String>>
        get() = emptyList()

    private object ThemeMapper : Function<ValueMap, TableValues> {
        override fun apply(theme: ValueMap): TableValues {
            val anchors = mutableListOf<TypedContentValues>()
            val values = TypedContentValues()
            // A missing catalog_id throws IllegalArgumentException, and the !! calls throw when
            // DataLayerManager.instance or the catalog is absent; in either case the mapping
            // Flowable ends with an error.
            val catalogId =
                requireNotNull(theme.getLongOrNull("catalog_id")) {
                    "Cannot ready catalog id !"
                }
            val translationChoice = DataLayerManager.instance!!.catalogs.fetchCatalog(catalogId)!!.translationChoice
            val translatedTheme = CacheTable.TranslatedRow(translationChoice, theme)
            // id, assembly_id and is_default come from the raw record, while name, price and
            // position go through TranslatedRow; the server key accessorization_assembly_id feeds
            // the assembly_id column.
            values.putLong("_id", theme.getLongOrNull("id"))
            values.putLong("assembly_id", theme.getLongOrNull("accessorization_assembly_id"))
            values.putString("name", translatedTheme.getStringOrNull("name"))
            values.putDouble("price", translatedTheme.getDoubleOrNull("price"))
            values.putBoolean("is_default", theme.getBoolean("is_default"))
            values.putDouble("position", translatedTheme.getDouble("position"))
            anchors.add(values)
            return TableValues(tableName = "assembly_themes", contentValuesList = anchors)
        }
    }
}
