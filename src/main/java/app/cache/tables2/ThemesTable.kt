/*
 * Stores theme records and answers the theme queries declared by ShadeActions. sendCall passes
 * each record to ThemeRowMapper, which looks up the record's catalog to read translated fields.
 * create builds three tables: themes, the scratch table TempThemeTagLinks used by tag searches,
 * and themes_cc_s, which holds the cc text for the search index that dismissShades has rebuilt.
 * prepareTable clears or drops all three. Each read builds SQL with QueryBuilder and returns a
 * DbRow, and the list of data types passed to query must follow the selected columns in order.
 */
package app.cache.tables2

import app.cache.database.DatabaseCache
import app.cache.tables.ThemeIndexes
import app.catalog.view.action.ShadeActions
import app.catalog.view.action.ShadeActions.ShadeMode
import app.common.Pair2
import app.configurator3.AppHelpersKt.rebuildSearchIndex
import app.data.cached.DataLayerManager
import app.data.cached.DataLayerManager.DataLayerType
import app.data.cached.DbRow
import app.database.tables.QueryBuilder
import app.database.tables.QueryBuilder.Condition
import app.database.tables.QueryBuilder.Join
import app.database.tables.QueryBuilder.Operator
import app.database.tables.QueryBuilder.SortOrder
import app.database.tables.TableValues
import app.database.tables.TypedContentValues
import app.database.tables.TypedCursor
import app.database.tables.ValueMap
import app.database.tables.deleteReferencedRows
import com.talrerel.osmose.core.model.enums.SortingOrder
import com.talrerel.osmose.core.model.interfaces.Taggable
import com.talrerel.osmose.core.model.objects.runtime.api.ApiCall
import com.talrerel.osmose.core.model.objects.runtime.search.shades.ShadeSearch

/**
 * Handles read/write of data about `themes` table.
 */
internal class ThemesTable constructor(
    cacheManager: DatabaseCache,
    dataLayerType: DataLayerType?
) : CacheTable(cacheManager, dataLayerType), ShadeActions {
    /**
     * Every record goes through the shared ThemeRowMapper object, which gives one row per record.
     */
    override fun sendCall(
        call: ApiCall,
        content: io.reactivex.rxjava3.core.Flowable<ValueMap>
    ): io.reactivex.rxjava3.core.Flowable<TableValues> = content.map(ThemeRowMapper)

    /**
     * The column order matters: a CLASSIC search selects every column and reads them with
     * ThemeRowMapper.shadeTypes in this order.
     */
    override fun create() {
        with(database) {
            execSql("CREATE TABLE $tableName (_id INTEGER PRIMARY KEY," +
                    "name VARCHAR," +
                    "reference TEXT," +
                    "price INTEGER," +
                    "is_default INTEGER," +
                    "dressing_id INTEGER," +
                    "position INTEGER," +
                    "$CC TEXT )")
            execSql("CREATE INDEX ${tableName}_dressing_id_idx" +
                    " ON $tableName(dressing_id ASC)")
            execSql("CREATE INDEX ${tableName}_is_default_idx" +
                    " ON $tableName(is_default ASC)")
            // searchShades fills this scratch table with one (theme_id, category) pair per match,
            // where category is the index of the tag group that matched.
            execSql("CREATE TABLE $tempShadeTagTableName (_id INTEGER PRIMARY KEY," +
                    "$THEME_ID INTEGER," +
                    "$CATEGORY INTEGER )")
            execSql("CREATE INDEX ${tempShadeTagTableName}_${THEME_ID}_idx" +
                    " ON $tempShadeTagTableName($THEME_ID ASC)")
            // This table has no primary key. Its _id is joined to themes._id in searchShades, so
            // it refers to a theme.
            execSql("CREATE TABLE $ccTableName ($CC_ID INTEGER,$CC TEXT);")
            execSql(ThemeIndexes.ccSearchIndex)
        }
    }

    /**
     * The three tables are handled alike: all are dropped, or all are emptied.
     */
    override fun prepareTable(dropTables: Boolean) {
        if (dropTables) {
            database.execSql("DROP TABLE IF EXISTS $tableName")
        } else {
            database.delete(tableName, null)
        }
        if (dropTables) {
            database.execSql("DROP TABLE IF EXISTS $tempShadeTagTableName")
        } else {
            database.delete(tempShadeTagTableName, null)
        }
        if (dropTables) {
            database.execSql("DROP TABLE IF EXISTS $ccTableName")
        } else {
            database.delete(ccTableName, null)
        }
    }

    /**
     * This call hands rebuildSearchIndex the themes table, the cc table and the cc column name.
     */
    override fun dismissShades() = rebuildSearchIndex(this, tableName, ccTableName, CC)

    /**
     * The query returns _id, name and dressing_id for each theme that no theme_links row points
     * to. These values are read as LONG, STRING and LONG.
     */
    override fun loadShades(): DbRow {
        val query = with(QueryBuilder(350)) {
            select(tableName, distinct = true, *shadeColumns)
            from(tableName)
            // A correlated subquery that matches theme_links.theme_id to the outer themes._id.
            // whereNotExists keeps only themes for which it finds nothing.
            val noThemeLink = QueryBuilder(100).run {
                select("theme_links", distinct = false, "_id")
                from("theme_links")
                whereColumnEquals("theme_links",
                        THEME_ID,
                        tableName,
                        "_id")
                this
            }
            whereNotExists(noThemeLink)
            this
        }
        return database.query(query.toString(),
                TypedCursor.DataType.LONG,
                TypedCursor.DataType.STRING,
                TypedCursor.DataType.LONG)
    }

    override fun searchShades(
        shadeId: Long?,
        baseModelId: String?,
        dressingId: Long,
        search: ShadeSearch.ShadeSearchOutput,
        usesTags: Boolean,
        mode: ShadeMode,
        sortingOrder: SortingOrder?
    ): DbRow {
        // This value is computed once, so filling the scratch table and filtering on it below
        // always agree.
        val hasTags = search.hasTags()
        // Add links only if tags are applied.
        if (hasTags) {
            // Clear temp table.
            database.delete(tempShadeTagTableName, null)
            // Add links.
            search.tags()
                .mapIndexed { index, tagGroup ->
                    QueryBuilder(60).run {
                        // For tag group i, this builds SELECT DISTINCT theme_id, i FROM tag_links
                        // INNER JOIN theme_links ON shade_id = taggable_id, restricted to
                        // shade-type links whose tag is in the group. For example, groups
                        // [[1,2],[5]] insert (theme, 0) for each theme with a shade tagged 1 or 2,
                        // and (theme, 1) for each theme with a shade tagged 5.
                        select("theme_links",
                                distinct = true, THEME_ID)
                        selectLiteral(index.toLong(), false)
                        from("tag_links")
                        val shadeThemeJoin = Join("theme_links",
                                "shade_id",
                                "tag_links",
                                "taggable_id")
                        shadeThemeJoin.addEqualsString("tag_links",
                                "taggable_type",
                                Taggable.TaggableType.SHADES.dbValue)
                        innerJoin(shadeThemeJoin)
                        whereIn("tag_links", "tag_id", tagGroup)
                        this
                    }
                }
                .reduceOrNull { acc, queryBuilder ->
                    acc.apply { union(queryBuilder) }
                }
                ?.let {
                    // reduceOrNull chains every group query onto the first builder with UNION, and
                    // yields null for an empty tag list, in which case nothing is inserted. Rows
                    // go into theme_id and category in the order of the two selected values.
                    database.execSql(QueryBuilder().insertInto(tempShadeTagTableName, it, *themeTagValueColumns).toString())
                }
        }
        val query = with(QueryBuilder(600)) {
            when (mode) {
                ShadeMode.CLASSIC -> select(tableName, distinct = true)
                // FOR_COUNT returns a single row with the count of distinct theme ids.
                ShadeMode.FOR_COUNT -> countColumn(tableName, "_id", distinct = true)
                ShadeMode.IDS_ONLY -> select(tableName, distinct = true, "_id")
                else -> throw IllegalArgumentException("Unsupported theme request type : $mode")
            }
            from(tableName)
            // Under that rule, with two tag groups a theme needs scratch rows in both category 0
            // and category 1. A theme found only through group 0 is dropped.
            if (hasTags) {
                // Keeps themes linked in at least as many categories as there are tag groups.
                val matchingCategories = QueryBuilder(80).run {
                    select(tempShadeTagTableName, distinct = true, CATEGORY)
                    from(tempShadeTagTableName)
                    whereColumnEquals(tempShadeTagTableName, THEME_ID, tableName, "_id")
                    groupBy(tempShadeTagTableName, THEME_ID)
                    having(Operator.MORE_OR_EQUAL, search.tags().size.toLong())
                    this
                }
                whereExists(matchingCategories)
            }
            // The cc table is joined on its _id equal to themes._id, keeping only themes whose cc
            // equals the given string exactly.
            baseModelId?.let {
                val baseModelJoin = Join(ccTableName, "_id", tableName, "_id")
                baseModelJoin.addEqualsString(ccTableName, CC, it)
                innerJoin(baseModelJoin)
            }
            // These inner joins drop themes that have no linked shade, even when the theme name
            // matches the text. The OR group matches the text against the shade name, the shade
            // reference or the theme name. DISTINCT collapses the extra rows produced by several
            // matching shades.
            if (search.hasText()) {
                innerJoin(Join("theme_links",
                        THEME_ID,
                        tableName,
                        "_id"))
                innerJoin(Join("shades",
                        "_id",
                        "theme_links",
                        "shade_id"))
                with(Condition(isOr = true)) {
                    addLike("shades", "name", search.text())
                    addLike("shades", "reference", search.text())
                    addLike(tableName, "name", search.text())
                    whereGroup(null, this)
                }
            }
            // shadeId is compared with the theme's own _id.
            shadeId?.let {
                whereLongEqual(tableName, "_id", it)
            }
            // The dressing filter is always applied, so every result belongs to dressingId.
            whereLongEqual(tableName, "dressing_id", dressingId)
            // When tags are used, only themes flagged is_default are kept.
            if (usesTags) {
                whereBoolean(tableName, "is_default", true)
            }
            with(this) {
                // A null sortingOrder falls through to else, which orders by name ascending, as
                // DEFAULT and FAMILY_ASC also do.
                when (sortingOrder) {
                    SortingOrder.POSITION -> orderBy(tableName, "position", SortOrder.ASC)
                    SortingOrder.NAME_ASC,
                    SortingOrder.DEFAULT,
                    SortingOrder.FAMILY_ASC -> orderBy(tableName, "name", SortOrder.ASC)
                    SortingOrder.NAME_DSC -> orderBy(tableName, "name", SortOrder.DESC)
                    SortingOrder.PRICE_ASC -> orderBy(tableName, "price", SortOrder.ASC)
                    SortingOrder.PRICE_DSC -> orderBy(tableName, "price", SortOrder.DESC)
                    else -> orderBy(tableName, "name", SortOrder.ASC)
                }
            }
            this
        }
        // The types must match the columns chosen in the first when; CLASSIC selects all columns in
        // create order.
        val type = when (mode) {
            ShadeMode.CLASSIC -> ThemeRowMapper.shadeTypes
            ShadeMode.IDS_ONLY, ShadeMode.FOR_COUNT -> arrayOf(TypedCursor.DataType.LONG)
            else -> throw IllegalArgumentException("Unsupported theme request type : $mode")
        }
        return database.query(query.toString(), *type)
    }

    /**
     * A left join to furnitures on dressing_id, filtered on a null furnitures._id, picks themes
     * whose dressing has no furniture. deleteReferencedRows then removes those ids.
     */
    override fun clearShades() {
        val selectQuery = QueryBuilder(200).run {
            select(tableName, distinct = true, "_id")
            from(tableName)
            leftJoin(Join("furnitures",
                    "dressing_id",
                    tableName,
                    "dressing_id"))
            whereLongEqual("furnitures", "_id", null)
            this
        }
        deleteReferencedRows(database, tableName, selectQuery)
    }

    /**
     * Returns one row for the dressing: the number of its themes as a LONG and the sum of their
     * prices as a DOUBLE.
     */
    override fun loadShade(dressingId: Long): DbRow {
        val query = with(QueryBuilder(350)) {
            countExpression("*", false)
            selectSum(tableName, "price")
            from(tableName)
            whereLongEqual(tableName, "dressing_id", dressingId)
            this
        }
        return database.query(query.toString(),
                TypedCursor.DataType.LONG,
                TypedCursor.DataType.DOUBLE)
    }

    override val tableName: String
        get() = "themes"

    /**
     * The scratch table is emptied at the start of each tag search, so its contents hold only
     * until the next one.
     */
    private val tempShadeTagTableName: String
        get() = "TempThemeTagLinks"

    private val ccTableName: String
        get() = "${tableName}_cc_s"

    /**
     * These columns feed loadShades, so the three types given there must follow this order.
     */
    private val shadeColumns: Array<String>
        get() = arrayOf("_id", "name", "dressing_id")

    /**
     * This order must match the select list in searchShades: the theme id first, then the literal
     * group index.
     */
    private val themeTagValueColumns: Array<String>
        get() = arrayOf(THEME_ID, CATEGORY)

    object ThemeRowMapper : io.reactivex.rxjava3.functions.Function<ValueMap, TableValues> {
        // There are eight types, one per column of the themes table in create order.
        val shadeTypes: Array<TypedCursor.DataType>
            get() = arrayOf(TypedCursor.DataType.LONG,
                    TypedCursor.DataType.STRING,
                    TypedCursor.DataType.STRING,
                    TypedCursor.DataType.BIG_DECIMAL,
                    TypedCursor.DataType.BOOLEAN,
                    TypedCursor.DataType.LONG,
                    TypedCursor.DataType.LONG,
                    TypedCursor.DataType.STRING)

        /**
         * {@code entry} is assumed to be a theme Json Object.
         */
        override fun apply(entry: ValueMap): TableValues {
            val row = TypedContentValues().apply {
                // Without catalog_id the mapper throws. Inside Flowable.map, that exception ends
                // the stream with an error.
                val catalogId = entry.getLongOrNull("catalog_id")
                        ?: throw IllegalArgumentException("Cannot ready catalog id !")
                // Both DataLayerManager.instance and the fetched catalog must exist, or the !!
                // operators throw.
                val catalog = DataLayerManager.instance!!.catalogs.fetchCatalog(catalogId)!!
                // name, price, position and config_choice are read through the catalog's
                // translationChoice. The other fields come straight from entry.
                val translated = CacheTable.TranslatedRow(catalog.translationChoice, entry)
                putLong("_id", entry.getLongOrNull("id"))
                putString("name", translated.getStringOrNull("name"))
                putString("reference", entry.getNonBlankString("reference"))
                putDouble("price", translated.getDoubleOrNull("price"))
                putBoolean("is_default", entry.getBoolean("is_default"))
                putLong("dressing_id", entry.getLongOrNull("dressing_id"))
                putDouble("position", translated.getDouble("position"))
                // Each part between pipes is trimmed and the parts are joined again, so " a | b
                // |c" becomes "a|b|c" and empty parts are kept.
                val choice = translated.getStringOrNull("config_choice")
                        ?.split('|')
                        ?.joinToString("|", transform = { it.trim() })
                putString(CC, choice)
            }
            // The literal "themes" must stay equal to tableName, because the mapper is an object
            // and cannot read the table's property.
            return TableValues("themes", arrayListOf(row))
        }
    }

    /**
     * CC_ID and CC are the column names of the cc table. THEME_ID and CATEGORY are used for both
     * the scratch table and theme_links.
     */
    companion object {
        private const val CATEGORY = "category"
        private const val THEME_ID = "theme_id"
        private const val CC_ID = "_id"
        private const val CC = "cc"
    }

    override val linkedTables: List<Pair2<String, String>>
        get() = emptyList()
}
