/*
 * Keeps shades in a local database table and answers shade searches filtered by part instance,
 * config choice, categories, tags and text. Incoming rows are converted through ShadeRowMapper.
 * create() and prepareTable() build or reset the shades table with its two helper tables, and
 * closeShades() hands shades_cc_search to rebuildSearchIndex with config_choice.
 * searchShadeParts() and addShade() share applyInstanceFilters(), which joins shades to
 * dressing_shade_link for the instance's zone and dressing. A tag search writes TempShadeTagLinks
 * before its main query reads it, so that table is scratch state for one search at a time.
 */
package app.accessories

import app.database.tables.QueryBuilder
import app.database.tables.QueryBuilder.SortOrder.ASC
import app.database.tables.QueryBuilder.SortOrder.DESC
import app.database.tables.TypedCursor.DataType.BIG_DECIMAL
import app.database.tables.TypedCursor.DataType.BOOLEAN
import app.database.tables.TypedCursor.DataType.INT
import app.database.tables.TypedCursor.DataType.LONG
import app.database.tables.TypedCursor.DataType.STRING
import app.database.tables.ValueMap
import app.database.tables.deleteReferencedRows
import app.cache.tables.ShadeIndexes
import app.cache.tables2.CacheTable
import app.cache.database.DatabaseCache
import app.common.Pair2
import app.data.cached.DbRow
import app.catalog.view.action.ShadeSearchActions
import app.catalog.view.action.ShadeSearchActions.ShadeSearchMode
import app.catalog.view.action.ShadeSearchActions.ShadeSearchMode.FOR_COUNT
import app.catalog.view.action.ShadeSearchActions.ShadeSearchMode.CLASSIC
import app.catalog.view.action.ShadeSearchActions.ShadeSearchMode.IDS_ONLY
import app.data.cached.DataLayerManager.DataLayerType
import app.configurator3.rebuildSearchIndex
import com.talrerel.osmose.core.model.enums.SortingOrder
import com.talrerel.osmose.core.model.interfaces.Taggable
import com.talrerel.osmose.core.model.interfaces.parts.PartInstance
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.api.ApiCall
import com.talrerel.osmose.core.model.objects.runtime.search.shades.ShadeSearch
import io.reactivex.rxjava3.core.Flowable

class ShadeTable(cacheManager: DatabaseCache, dataLayerType: DataLayerType?) : CacheTable(cacheManager, dataLayerType),
    ShadeSearchActions {

    override val tableName = "shades"

    override val linkedTables = listOf<Pair2<String, String>>()

    /**
     * Builds and runs one SQL query over shades, shaped by requestType: FOR_COUNT returns a count,
     * IDS_ONLY returns only _id values and CLASSIC returns full rows. Every filter is added to the
     * same query, and shadeId and internalReference narrow it further when given.
     */
    override fun searchShadeParts(shadeId: Long?, internalReference: String?, configChoice: String?, target: Configuration, instance: PartInstance, shadeSearch: ShadeSearch.ShadeSearchOutput, requestType: ShadeSearchMode, sorting: SortingOrder?): DbRow {
        if (shadeSearch.hasTags()) { // Tags search is performed on the DB
            // Rows from any earlier tag search are deleted first, because the EXISTS check below
            // reads whatever the table holds.
            database.delete("TempShadeTagLinks", null)
            // Search multiple times
            // (each base on a set of tags) and merge them
            var finalQuery: QueryBuilder? = null
            for (index in 0 until shadeSearch.tags().size) {
                // Find a set of ids in tag_links table
                val searchQuery = QueryBuilder(60)
                searchQuery.select("tag_links", true, "taggable_id")
                // Each branch tags its rows with the index of its tag set as a literal, stored as
                // category, so every row records which set the shade matched.
                searchQuery.selectLiteral(index.toLong(), false)
                searchQuery.from("tag_links")
                searchQuery.whereEqualTo("tag_links", "taggable_type", Taggable.TaggableType.SHADES.dbValue)
                // A shade matches set number index when it carries any tag of that set.
                searchQuery.whereIn("tag_links", "tag_id", shadeSearch.tags()[index])
                if (finalQuery == null) {
                    finalQuery = searchQuery
                } else {
                    finalQuery.union(searchQuery)
                }
            }
            // finalQuery stays null only when tags() is empty, and in that case nothing is
            // inserted.
            if (finalQuery != null) {
                val insertQuery = QueryBuilder(1000)
                // All union branches are copied into TempShadeTagLinks as (shade_id, category) by
                // a single INSERT ... SELECT.
                insertQuery.insertInto("TempShadeTagLinks", finalQuery, "shade_id", "category")
                database.execSql(insertQuery.toString())
            }
        }

        // Base query
        val query = QueryBuilder(5000)
        // The columns selected here must agree with the types array built below for the same
        // requestType.
        when (requestType) {
            FOR_COUNT -> query.countColumn("shades", "_id", true)
            CLASSIC -> query.select("shades", true)
            IDS_ONLY -> query.select("shades", true, "_id")
            else -> throw IllegalArgumentException("Unsupported request type : $requestType")
        }
        query.from("shades")
        applyInstanceFilters(query, instance, configChoice)
        // Category filtering takes one of two forms: shades with no shade_category_links row at
        // all, or shades joined to a link whose category is among categoryIds(true).
        if (shadeSearch.onlyItemsWithoutCategories()) {
            query.whereNotExists(QueryBuilder(60).apply {
                select("shade_category_links", false, "shade_category_id")
                from("shade_category_links")
                whereColumnEquals("shade_category_links", "shade_id", "shades", "_id")
            })
        } else if (shadeSearch.hasCategories(true)) {
            query.innerJoin(QueryBuilder.Join("shade_category_links", "shade_id", "shades", "_id").apply {
                addIn("shade_category_links", "shade_category_id", shadeSearch.categoryIds(true))
            })
        }
        if (shadeSearch.hasTags()) {
            // The temp rows are grouped per shade, and the HAVING check compares each group
            // against tags().size. For example, with sets [1,2] and [5], a shade tagged 2 and 5
            // has rows for categories 0 and 1 and reaches 2. A shade tagged only 1 has a single
            // row and falls short.
            query.whereExists(QueryBuilder(80).apply {
                select("TempShadeTagLinks", true, "category")
                from("TempShadeTagLinks")
                whereColumnEquals("TempShadeTagLinks", "shade_id", "shades", "_id")
                groupBy("TempShadeTagLinks", "shade_id")
                having(QueryBuilder.Operator.MORE_OR_EQUAL, shadeSearch.tags().size.toLong())
            })
        }
        if (shadeSearch.hasText()) { // Fulltext search
            // The name words, or else the reference words (a subgroup is joined with OR).
            query.whereGroup(null, QueryBuilder.Condition(true).apply {
                addWords("shades", "name", shadeSearch.text())
                subgroups.add(QueryBuilder.Condition(true).apply { addWords("shades", "reference", shadeSearch.text()) })
            })
        }

        // Add IDs if any was provided
        if (shadeId != null) {
            // shadeId is matched on shades._id here, while addShade matches it on
            // dressing_shade_link.shade_id, which the join makes equal.
            query.whereLongEqual("shades", "_id", shadeId)
        }
        if (internalReference != null) {
            query.whereEqualTo("shades", "internal_reference", internalReference)
        }
        // A count query yields one row, so it gets no ORDER BY. A null or unlisted sorting falls
        // back to name ascending.
        if (requestType != FOR_COUNT) {
            // Sort
            when (sorting) {
                SortingOrder.POSITION -> query.orderBy("shades", "position", ASC)
                SortingOrder.FAMILY_ASC -> query.orderBy("shades", "family", ASC)
                SortingOrder.FAMILY_DSC -> query.orderBy("shades", "family", DESC)
                SortingOrder.NAME_ASC -> query.orderBy("shades", "name", ASC)
                SortingOrder.NAME_DSC -> query.orderBy("shades", "name", DESC)
                SortingOrder.PRICE_ASC -> query.orderBy("shades", "price", ASC)
                SortingOrder.PRICE_DSC -> query.orderBy("shades", "price", DESC)
                else -> query.orderBy("shades", "name", ASC)
            }
        }
        val types = when (requestType) {
            // There is one type per column, in the column order declared in create(), 15 in all.
            // Adding or reordering a shades column needs the same change here.
            CLASSIC -> arrayOf(
                LONG, STRING, BIG_DECIMAL, INT,
                STRING, STRING, BIG_DECIMAL, STRING, STRING,
                STRING, LONG, STRING, STRING, STRING,
                BOOLEAN
            )
            // Both count and id queries return a single LONG column.
            FOR_COUNT, IDS_ONLY -> arrayOf(LONG)
            else -> throw IllegalArgumentException("Unsupported request type : $requestType")
        }
        // The SQL is run with the expected column types, so the returned DbRow is read with those
        // types.
        return database.query(query.toString(), *types)
    }

    /**
     * Each incoming row is converted by ShadeRowMapper into a one-row TableValues for the shades
     * table.
     */
    override fun sendCall(call: ApiCall, content: Flowable<ValueMap>) = content.map(ShadeRowMapper)

    /**
     * Creates the shades table plus two helpers. shades_cc_search is joined on config choice in
     * applyInstanceFilters, and TempShadeTagLinks is the scratch table for tag searches.
     */
    override fun create() {
        // Shades table
        database.execSql(
                "CREATE TABLE shades (_id INTEGER PRIMARY KEY," +
                "name VARCHAR," +
                "price REAL," +
                "catalog_id INTEGER," +
                "reference VARCHAR," +
                "internal_reference VARCHAR," +
                "surface REAL," +
                "unit VARCHAR," +
                "description VARCHAR," +
                "categories VARCHAR," +
                "position INTEGER," +
                "family TEXT," +
                "classifier TEXT," +
                "config_choice TEXT," +
                "is_business BOOLEAN " +
                ")")
        database.execSql(ShadeIndexes.catalogIdIndex)
        // shades_cc_search has no primary key, so several rows may share one shade _id.
        database.execSql("CREATE TABLE shades_cc_search (_id INTEGER,config_choice TEXT);")
        database.execSql(ShadeIndexes.ccSearchIndex)
        database.execSql("CREATE TABLE TempShadeTagLinks (_id INTEGER PRIMARY KEY," +
                "shade_id INTEGER," +
                "category INTEGER " +
                ")")
        database.execSql("CREATE INDEX TempShadeTagLinks_shade_id_idx ON TempShadeTagLinks(shade_id ASC)")
    }

    /**
     * Answers whether at least one shade is linked to the instance's zone and dressing and also
     * matches the optional shade id, internal reference and config choice. The result is a single
     * BOOLEAN column.
     */
    override fun addShade(shadeId: Long?, internalReference: String?, configChoice: String?, partInstance: PartInstance): DbRow {
        val shade = QueryBuilder(200)
        shade.select("dressing_shade_link", true, "_id")
        shade.from("shades")
        applyInstanceFilters(shade, partInstance, configChoice)

        if (shadeId != null) {
            shade.whereLongEqual("dressing_shade_link", "shade_id", shadeId)
        }

        if (internalReference != null) {
            shade.whereEqualTo("shades", "internal_reference", internalReference)
        }

        // The filtered SELECT is inlined through its toString() into CASE WHEN EXISTS and cast to
        // INTEGER. The row therefore holds 1 when any match exists and 0 otherwise, and it is read
        // back as BOOLEAN.
        val countQuery = "" +
                " SELECT " +
                " CAST((" +
                " CASE WHEN EXISTS (" +
                shade +
                ") THEN 1" +
                " ELSE 0" +
                " END " +
                ") AS " +
                "INTEGER" +
                ")"
        return database.query(countQuery, BOOLEAN)
    }

    /**
     * With drop=true the three tables are removed entirely. With drop=false only their rows are
     * deleted, and the schema and indexes stay.
     */
    override fun prepareTable(drop: Boolean) {
        if (drop) database.execSql("DROP TABLE IF EXISTS shades") else database.delete("shades", null)
        if (drop) database.execSql("DROP TABLE IF EXISTS TempShadeTagLinks") else database.delete("TempShadeTagLinks", null)
        if (drop) database.execSql("DROP TABLE IF EXISTS shades_cc_search") else database.delete("shades_cc_search", null)
    }

    /**
     * Deletes orphans in three passes whose order matters. It first removes dressing_shade_link
     * rows whose dressing_id has no furnitures row, then dressing_configuration rows in the same
     * state, then shades left with no dressing_shade_link row. Shades orphaned by the first pass
     * are therefore removed in the same call.
     */
    override fun clearShadeResults() {
        // Clear unused shade related tables
        // dressing_shade_link
        val dressingShadeLinkDeleteQuery = QueryBuilder(200)
        dressingShadeLinkDeleteQuery.select("dressing_shade_link", true, "_id")
        dressingShadeLinkDeleteQuery.from("dressing_shade_link")
        dressingShadeLinkDeleteQuery.leftJoin(QueryBuilder.Join("furnitures", "dressing_id", "dressing_shade_link", "dressing_id"))
        // The LEFT JOIN, with furnitures._id compared against null, selects the links that have no
        // matching furniture.
        dressingShadeLinkDeleteQuery.whereLongEqual("furnitures", "_id", null)
        deleteReferencedRows(database, "dressing_shade_link", dressingShadeLinkDeleteQuery)
        // dressing_configuration
        val dressingConfigurationDeleteQuery = QueryBuilder(200)
        dressingConfigurationDeleteQuery.select("dressing_configuration", true, "_id")
        dressingConfigurationDeleteQuery.from("dressing_configuration")
        dressingConfigurationDeleteQuery.leftJoin(QueryBuilder.Join("furnitures", "dressing_id", "dressing_configuration", "dressing_id"))
        dressingConfigurationDeleteQuery.whereLongEqual("furnitures", "_id", null)
        deleteReferencedRows(database, "dressing_configuration", dressingConfigurationDeleteQuery)
        // shades
        val shadeDeleteQuery = QueryBuilder(200)
        shadeDeleteQuery.select("shades", true, "_id")
        shadeDeleteQuery.from("shades")
        shadeDeleteQuery.leftJoin(QueryBuilder.Join("dressing_shade_link", "shade_id", "shades", "_id"))
        shadeDeleteQuery.whereLongEqual("dressing_shade_link", "_id", null)
        deleteReferencedRows(database, "shades", shadeDeleteQuery)
    }

    /**
     * Refreshes, through rebuildSearchIndex, the shades_cc_search rows that applyInstanceFilters
     * joins on when configChoice is given.
     */
    override fun closeShades() {
        rebuildSearchIndex(this, "shades", "shades_cc_search", "config_choice")
    }

    /**
     * Restricts query to shades linked through dressing_shade_link to the instance's compatibility
     * targetId, as zone_id, and containerId, as dressing_id. This is an inner join, so shades
     * without such a link never appear. When configChoice is non-null, a second inner join keeps
     * only shades that have a shades_cc_search row holding exactly that string.
     */
    fun applyInstanceFilters(query: QueryBuilder, compatibilities: PartInstance, configChoice: String?) {

        query.innerJoin(QueryBuilder.Join("dressing_shade_link", "shade_id", "shades", "_id").apply {
            addEqualsLong("dressing_shade_link", "zone_id", compatibilities.compatibility().targetId)
            addEqualsLong("dressing_shade_link", "dressing_id", compatibilities.compatibility().containerId)
        })

        if (configChoice != null) {
            query.innerJoin(QueryBuilder.Join("shades_cc_search", "_id", "shades", "_id").apply {
                addEqualsString("shades_cc_search", "config_choice", configChoice)
            })
        }
    }
}
