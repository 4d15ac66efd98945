/*
 * Keeps a local SQLite cache of furniture rows, with an FTS4 text index and the category links
 * that point at them, and answers catalog queries from it. create builds the schema, and
 * prepareTable either drops the three tables or empties them. sendCall turns API responses into
 * TableValues for storage, and setFurnitureLoading(false) then removes furniture rows that have
 * nothing attached to them. dismissFurniture rebuilds furnitures_search from furnitures and
 * collection names, so text searches in searchFurniture only see rows that were present at the
 * last rebuild. Every query is composed with QueryBuilder and runs on the database inherited from
 * CacheTable.
 */
package app.cache.tables2

import app.database.tables.QueryBuilder
import app.database.tables.TableValues
import app.database.tables.TypedContentValues
import app.database.tables.TypedCursor
import app.database.tables.ValueMap
import app.database.tables.deleteReferencedRows
import app.cache.database.DatabaseCache
import app.sync.furniture.FurnitureSource
import app.sync.furniture.SearchResultMapper
import app.common.CommonUtils
import app.common.Pair2
import app.common.function.Callback
import app.data.cached.DbRow
import app.catalog.view.action.FurnitureActions
import app.data.cached.DataLayerManager.DataLayerType
import app.datalayer.cached.FurnitureDataSource.RoomRule
import com.talrerel.osmose.core.model.enums.SortingOrder
import com.talrerel.osmose.core.model.enums.api.ApiMode
import com.talrerel.osmose.core.model.enums.api.ApiType
import com.talrerel.osmose.core.model.enums.fields.FieldSearchType
import com.talrerel.osmose.core.model.enums.fields.FieldType
import com.talrerel.osmose.core.model.enums.fields.FieldableType
import com.talrerel.osmose.core.model.enums.furniture.SearchField
import com.talrerel.osmose.core.model.objects.runtime.ParametricInformation
import com.talrerel.osmose.core.model.objects.runtime.api.ApiCall
import com.talrerel.osmose.core.model.objects.runtime.search.generic.furnitures.FurnitureField
import com.talrerel.osmose.core.model.objects.runtime.search.generic.furnitures.FurnitureSearch
import io.reactivex.rxjava3.core.BackpressureStrategy
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Flowable

/**
 * Cache table for furniture rows that serves the FurnitureActions queries. The suppression covers
 * nested lambdas that each use the implicit `it`, as in the full-text block of searchFurniture.
 */
@Suppress("NestedLambdaShadowedImplicitParameter")
class FurnitureTable(cacheManager: DatabaseCache, dataLayerType: DataLayerType) :
    CacheTable(cacheManager, dataLayerType), FurnitureActions {
    override val tableName = "furnitures"

    /**
     * Each pair names a table and its column that holds a furniture _id.
     * category_links.furniture_id is the same link that searchFurniture, clearFurniture and
     * reloadFurniture join on. The getter builds a new list on every access.
     */
    override val linkedTables: List<Pair2<String, String>>
        get() = listOf(Pair2("category_links", "furniture_id"))

    /**
     * _id INTEGER PRIMARY KEY makes _id the SQLite rowid of furnitures. collision_status is NOT
     * NULL, so any insert must supply it.
     */
    override fun create() {
        database.execSql(
            "CREATE TABLE furnitures (_id INTEGER PRIMARY KEY,reference TEXT,internal_reference TEXT,name TEXT,short_description TEXT,description TEXT,url TEXT,comment_number INTEGER,popularity REAL,structure_id INTEGER,dressing_id INTEGER,theme_id INTEGER,assembly_id INTEGER,collection_id INTEGER,price REAL,eco_tax REAL,symbols TEXT,x REAL,y REAL,z REAL,x_overall REAL,y_overall REAL,z_overall REAL,left_excess REAL,front_excess REAL,up_excess REAL,diameter INTEGER,volume REAL,weight REAL,max_load REAL,size TEXT,materials TEXT,colors TEXT,provider_name TEXT,family TEXT,subfamily TEXT,parcel_count INTEGER,parametric_depth_default REAL,parametric_depth_max REAL,parametric_depth_min REAL,parametric_height_default REAL,parametric_height_max REAL,parametric_height_min REAL,parametric_width_default REAL,parametric_width_max REAL,parametric_width_min REAL,parametric_door_max_width REAL,parametric_door_min_width REAL,workspace_x REAL,workspace_y REAL,workspace_z REAL,workspace_offset_x REAL,workspace_offset_y REAL,workspace_offset_z REAL,position REAL,collision_status TEXT NOT NULL,default_product_range INTEGER,catalog_id INTEGER,override_accessories_location_renaming BOOLEAN,override_accessories_zone__renaming BOOLEAN,predefined_project_id INTEGER,classifier TEXT,display_themes INTEGER,is_modular BOOLEAN,default_config_id TEXT,tct TEXT,buy BOOLEAN )"
        )
        // structure_id is the join key to structures in searchFurniture, clearFurniture and
        // reloadFurniture, and it is the null test in reloadFurniture.
        database.execSql("CREATE INDEX furnitures_structure_id_idx ON furnitures(structure_id ASC)")
        // The FTS4 table carries no id column of its own. Its rowid is set to the furniture _id by
        // dismissFurniture and joined back on furnitures._id in searchFurniture.
        database.execSql(
            "CREATE VIRTUAL TABLE furnitures_search USING fts4(name," +
                    "reference," +
                    "collection_search_name," +
                    "provider_name);"
        )
    }

    /**
     * The work is deferred inside Completable.fromRunnable, so nothing is deleted until the
     * Completable is subscribed.
     */
    override fun synchronize(
            apiMode: ApiMode,
            refresh: Boolean,
            serverDiffConfiguration: Map<DatabaseCache.CacheType, Boolean>
    ): Completable =
            Completable.fromRunnable {
                // Only HOME_BY_ME clears TempRawData and structures, deleting all their rows.
                // Every other mode completes without touching the database.
                when (apiMode) {
                    ApiMode.HOME_BY_ME -> {
                        database.delete("TempRawData", null)
                        database.delete("structures", null)
                    }
                    else -> Unit
                }
            }

    /**
     * With dropExisting the three tables are dropped so that create can rebuild them. Otherwise
     * their rows are deleted.
     */
    override fun prepareTable(dropExisting: Boolean) {
        // Dropping lets create rebuild the schema from scratch. Deleting keeps the schema and
        // indexes and only removes rows.
        if (dropExisting)
            database.execSql("DROP TABLE IF EXISTS furnitures")
        else
            database.delete("furnitures", null)
        if (dropExisting)
            database.execSql("DROP TABLE IF EXISTS furnitures_search")
        else
            database.delete("furnitures_search", null)
        if (dropExisting)
            database.execSql("DROP TABLE IF EXISTS category_links")
        else
            database.delete("category_links", null)
    }

    /**
     * Called with true when a load starts and with false when it ends. Only the end of a load
     * triggers the cleanup.
     */
    override fun setFurnitureLoading(start: Boolean) {
        if (start) return

        // Delete furnitures without any related information from the database.
        val qb = QueryBuilder(200, null)
        qb.select("furnitures", true, "_id")
        qb.from("furnitures")
        // These LEFT JOINs followed by IS NULL tests on the joined _id work as an anti-join: a
        // furniture row survives the join with null link columns only when no link row exists for
        // it.
        qb.leftJoin(QueryBuilder.Join("category_links", "furniture_id", "furnitures", "_id"))
        qb.leftJoin(QueryBuilder.Join("photo_points_of_information", "furniture_id", "furnitures", "_id"))
        // A furniture is deleted only if all three hold: no collection_id, no category_links row
        // and no photo_points_of_information row. Having any one of them keeps it.
        qb.whereLongEqual("furnitures", "collection_id", null)
        qb.whereLongEqual("category_links", "_id", null)
        qb.whereLongEqual("photo_points_of_information", "_id", null)
        deleteReferencedRows(database, "furnitures", qb)
    }

    /**
     * Builds a single SELECT from the optional filters, where a null argument means that filter is
     * skipped, and returns the row set. The filters combine as: category ids, explicit ids,
     * collection, internal references, dynamic product-sheet fields, predefined fields including
     * full-text terms, parametric size, room exclusion, and finally the ordering.
     */
    override fun searchFurniture(
            singleId: List<Long>?,
            references: List<String>?,
            categoryIds: Iterable<Long>?,
            collectionId: Long?,
            search: FurnitureSearch?,
            information: ParametricInformation?,
            roomRule: RoomRule,
            sortingOrder: SortingOrder?
    ): DbRow {
        // Add basic joins
        val builder = QueryBuilder(2000, null)
        // The columns selected here (all furniture columns, then structures _id and is_room,
        // predefined_projects _id, companies display_price, and category_id or the literal -1) are
        // listed in order by the DataType arguments of the final query. Adding or moving a column
        // means editing that list at the same position.
        builder.select("furnitures", true)
        builder.select("structures", false, "_id", "is_room")
        builder.select("predefined_projects", false, "_id")
        builder.select("companies", false, "display_price")
        // Without a category filter, a constant -1 keeps the same column count, so the cursor
        // layout does not change.
        if (categoryIds != null)
            builder.select("category_links", false, "category_id")
        else
            builder.selectLiteral(-1L, false)
        builder.from("furnitures")
        builder.leftJoin(QueryBuilder.Join("structures", "_id", "furnitures", "structure_id"))
        builder.leftJoin(
            QueryBuilder.Join(
                "predefined_projects",
                "_id",
                "furnitures",
                "predefined_project_id"
            )
        )
        // These are inner joins, so furniture whose catalog or company row is missing never
        // appears in results.
        builder.innerJoin(QueryBuilder.Join("catalogs", "_id", "furnitures", "catalog_id"))
        builder.innerJoin(QueryBuilder.Join("companies", "_id", "catalogs", "company_id"))
        // With a category filter, a furniture linked to several of the requested categories
        // appears once per matching link.
        if (categoryIds != null)
            builder.innerJoin(
                QueryBuilder.Join("category_links",
                    "furniture_id",
                    "furnitures",
                    "_id")
            )

        // isActivated gates both the dynamic and the predefined field handling. With an inactive
        // search, neither adds any condition.
        if (search != null && search.isActivated) {
            // Handle dynamic fields
            val dynamicFields = search.activatedGenericFields()
            if (!dynamicFields.isEmpty()) {
                val joins = ArrayList<QueryBuilder.Join>()
                val subgroups = ArrayList<QueryBuilder.Condition>()
                // The index starts at -1 and is bumped before use, so the aliases are
                // dynamic_field_link0, dynamic_field_link1 and so on. Skipped fields still consume
                // a number, so aliases can have gaps.
                var index = -1
                for (field in dynamicFields) {
                    index++
                    val name = "dynamic_field_link" + index
                    // Each field gets its own aliased copy of dynamic_field_link joined on
                    // fieldable_id = furnitures._id. This lets one furniture be matched against
                    // several fields at once.
                    val join: QueryBuilder.Join = QueryBuilder.Join(
                        "dynamic_field_link",
                        name,
                        "fieldable_id",
                        "furnitures",
                        "_id"
                    )

                    // Restricts the link rows to those whose fieldable_type is the furniture
                    // server value, so links belonging to other fieldable kinds cannot satisfy the
                    // join.
                    val conditionArgument = FieldableType.FURNITURE.serverValue()
                    join.addEqualsString(name, "fieldable_type", conditionArgument)
                    // The list is reused across fields and cleared for each one, because its
                    // contents are copied into the join below.
                    subgroups.clear()
                    when (field.searchType) {
                        FieldSearchType.CONTAINS -> {
                            when (field.type) {
                                // Each subgroup pairs the product_sheet_field_id test from
                                // newProductSheetCondition with a value test. The value must
                                // therefore come from the link row of that very field. A null main
                                // value here throws a NullPointerException.
                                FieldType.NUMERIC -> subgroups.add(newProductSheetCondition(field, name)
                                    .addFloat(name,
                                        "numeric_value",
                                        QueryBuilder.Operator.EQUAL,
                                        field.numericMainValue!!.toFloat()))

                                FieldType.TEXT -> subgroups.add(newProductSheetCondition(field, name).addWords(
                                    name,
                                    "text_value",
                                    field.textMainValue!!
                                ))

                                else -> throw IllegalArgumentException("Cannot search using type : ${field.type}")
                            }
                        }

                        // Bounds are inclusive and either one may be absent. For example, min 10
                        // and max null add one subgroup, numeric_value >= 10. With both null, no
                        // subgroup is added.
                        FieldSearchType.MINMAX -> {
                            when (field.type) {
                                FieldType.NUMERIC -> {
                                    field.numericMinValue?.let {
                                        subgroups.add(newProductSheetCondition(field, name)
                                            .addFloat(name,
                                                "numeric_value",
                                                QueryBuilder.Operator.MORE_OR_EQUAL,
                                                it.toFloat()))
                                    }
                                    field.numericMaxValue?.let {
                                        subgroups.add(newProductSheetCondition(field, name)
                                            .addFloat(name,
                                                "numeric_value",
                                                QueryBuilder.Operator.LESS_OR_EQUAL,
                                                it.toFloat()))
                                    }
                                }

                                FieldType.TEXT -> {
                                    field.textMinValue?.let {
                                        subgroups.add(newProductSheetCondition(field, name)
                                            .addString(name,
                                                "text_value",
                                                QueryBuilder.Operator.MORE_OR_EQUAL,
                                                it))
                                    }
                                    field.textMaxValue?.let {
                                        subgroups.add(newProductSheetCondition(field, name)
                                            .addString(name,
                                                "text_value",
                                                QueryBuilder.Operator.LESS_OR_EQUAL,
                                                it))
                                    }
                                }

                                else -> throw IllegalArgumentException("Cannot search using type : ${field.type}")
                            }
                        }

                        else -> throw IllegalArgumentException("Cannot search using search type : ${field.searchType}")
                    }

                    // A field that yields no condition, such as MINMAX with no bounds, gets no
                    // join, so it does not force furnitures to have a link row.
                    if (!subgroups.isEmpty())
                        join.subgroups.addAll(subgroups)
                    else
                        continue

                    joins.add(join)
                }

                // Joins are added only after the loop, so a field whose type throws
                // IllegalArgumentException leaves the builder without any of the dynamic joins.
                for (join in joins) {
                    builder.innerJoin(join)
                }
            }

            // Handle base fields
            var mustNoPrefix = false
            // Collects (column, text) pairs for the full-text join. A null column means the terms
            // are not tied to one column.
            val mustNullifyRegex = ArrayList<Pair2<String?, String>>()
            for (field in search.activatedPredefinedFields()) {
                // A field whose predefinedSearchField() is null throws a NullPointerException
                // here. Unlisted search fields throw IllegalArgumentException.
                when (field.productSheetField.predefinedSearchField()!!) {
                    // Dimension bounds are inclusive and apply directly to furnitures columns. For
                    // example, min 50 and max 120 give x >= 50 and x <= 120.
                    SearchField.DIMENSION_X -> {
                        if (field.numericMinValue != null)
                            builder.whereFloatValue("furnitures",
                                "x",
                                QueryBuilder.Operator.MORE_OR_EQUAL,
                                field.numericMinValue!!.toFloat())
                        if (field.numericMaxValue != null)
                            builder.whereFloatValue("furnitures",
                                "x",
                                QueryBuilder.Operator.LESS_OR_EQUAL,
                                field.numericMaxValue!!.toFloat())
                    }

                    SearchField.DIMENSION_Y -> {
                        if (field.numericMinValue != null)
                            builder.whereFloatValue("furnitures",
                                "y",
                                QueryBuilder.Operator.MORE_OR_EQUAL,
                                field.numericMinValue!!.toFloat())
                        if (field.numericMaxValue != null)
                            builder.whereFloatValue("furnitures",
                                "y",
                                QueryBuilder.Operator.LESS_OR_EQUAL,
                                field.numericMaxValue!!.toFloat())
                    }

                    SearchField.DIMENSION_Z -> {
                        if (field.numericMinValue != null)
                            builder.whereFloatValue("furnitures",
                                "z",
                                QueryBuilder.Operator.MORE_OR_EQUAL,
                                field.numericMinValue!!.toFloat())
                        if (field.numericMaxValue != null)
                            builder.whereFloatValue("furnitures",
                                "z",
                                QueryBuilder.Operator.LESS_OR_EQUAL,
                                field.numericMaxValue!!.toFloat())
                    }

                    SearchField.NAME -> mustNullifyRegex.add(Pair2("name", field.textMainValue!!))
                    SearchField.PROVIDER -> mustNullifyRegex.add(Pair2("provider_name", field.textMainValue!!))
                    SearchField.REFERENCE -> mustNullifyRegex.add(Pair2("reference", field.textMainValue!!))
                    // One SIMPLE_SEARCH field sets mustNoPrefix. This removes the column prefix
                    // from every collected pair, including NAME or REFERENCE pairs, and makes all
                    // of their terms match any indexed column.
                    SearchField.SIMPLE_SEARCH -> {
                        mustNullifyRegex.add(Pair2(null, field.textMainValue!!))
                        mustNoPrefix = true
                    }

                    SearchField.COLLECTION -> mustNullifyRegex.add(Pair2("collection_search_name",
                        field.textMainValue!!))
                    else -> throw IllegalArgumentException("Unsuported search field : ${field.productSheetField.predefinedSearchField()!!}")
                }
            }

            // The inner join to furnitures_search on rowid only exists when at least one text pair
            // was collected. Otherwise the index is not consulted.
            if (!mustNullifyRegex.isEmpty()) {
                // Add the full-text search join
                builder.innerJoin(
                    QueryBuilder.Join("furnitures_search",
                        "rowid",
                        "furnitures",
                        "_id").also { join ->
                        for ((key, value) in mustNullifyRegex.map { it.first to it.second }) {
                            // The pairs are converted to Kotlin Pairs above only so they can be
                            // destructured into key and value.
                            var tempKey: String? = key
                            if (mustNoPrefix) tempKey = null
                            // The same normalize() is applied to the indexed values in
                            // dismissFurniture, so query terms and stored text go through the same
                            // transformation.
                            val match = value.normalize()!!
                            // All pairs append to one shared extraCondition string, which is
                            // created empty on the first pair.
                            if (join.extraCondition == null)
                                join.extraCondition = Pair2("furnitures_search", "")
                            val pair = join.extraCondition
                            val condition = pair!!.second
                            val builder = StringBuilder(condition)
                            // Builds FTS4 tokens of the form column:term*, a column-limited prefix
                            // match. For example, NAME "oak table" gives "name:oak* name:table* ",
                            // and with mustNoPrefix it gives "oak* table* ".
                            if (tempKey != null) tempKey += ":"
                            // The split is on single spaces, and trailing empty pieces are dropped
                            // by dropLastWhile. Each remaining word becomes one prefix token.
                            for (part in match.split(" ".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()) {
                                if (tempKey != null) builder.append(tempKey)
                                builder.append(part).append("* ")
                            }
                            // The text is written back into the same extraCondition pair, so the
                            // next pair appends after it. This builder is a local StringBuilder
                            // that shadows the QueryBuilder of the same name.
                            pair.second = builder.toString()
                        }
                    })
            }
        }

        // Add the category subquery
        if (categoryIds != null)
            // This filter relies on the category_links inner join added earlier, which only exists
            // when categoryIds is non-null.
            builder.whereIn("category_links", "category_id", categoryIds)

        // Add the furnitures filtering
        if (singleId != null)
            builder.whereIn("furnitures", "_id", singleId)
        if (collectionId != null)
            builder.whereLongEqual("furnitures", "collection_id", collectionId)
        if (references != null)
            builder.whereIn("furnitures", "internal_reference", references)

        // Add parametric information queries
        information?.let {
            // Keeps furniture whose parametric range contains the requested size: height_min <=
            // height <= height_max and width_min <= width <= width_max. For example, height 80
            // passes a 60–90 range.
            builder.whereFloat("furnitures",
                "parametric_height_max",
                QueryBuilder.Operator.MORE_OR_EQUAL,
                it.height)
                .whereFloat("furnitures",
                    "parametric_height_min",
                    QueryBuilder.Operator.LESS_OR_EQUAL,
                    it.height)
                .whereFloat("furnitures",
                    "parametric_width_max",
                    QueryBuilder.Operator.MORE_OR_EQUAL,
                    it.width)
                .whereFloat("furnitures",
                    "parametric_width_min",
                    QueryBuilder.Operator.LESS_OR_EQUAL,
                    it.width)
        }

        // Add the room exclusion query
        if (roomRule == RoomRule.EXCLUDE_ROOMS) {
            // The condition tests structures._id against null and structures.is_room against
            // false. It is built with true, where newProductSheetCondition passes false.
            val cond = QueryBuilder.Condition(true)
            cond.addBoolean("structures", "_id", null)
            cond.addBoolean("structures", "is_room", false)
            // appendTo writes straight into builder.query and returns the new whereStarted value.
            // That value is stored back so the builder's later where calls continue from the state
            // the condition left.
            builder.whereStarted = cond.appendTo(builder.query, builder.whereStarted, false)
        }

        // Add the sorting order
        when (sortingOrder) {
            // DEFAULT, NAME_ASC, null and any other order all sort by name ascending. Only
            // POSITION, NAME_DSC and the two price orders differ.
            SortingOrder.POSITION -> builder.orderBy("furnitures", "position", QueryBuilder.SortOrder.ASC)
            SortingOrder.NAME_ASC, SortingOrder.DEFAULT -> builder.orderBy("furnitures", "name", QueryBuilder.SortOrder.ASC)
            SortingOrder.NAME_DSC -> builder.orderBy("furnitures", "name", QueryBuilder.SortOrder.DESC)
            SortingOrder.PRICE_ASC -> builder.orderBy("furnitures", "price", QueryBuilder.SortOrder.ASC)
            SortingOrder.PRICE_DSC -> builder.orderBy("furnitures", "price", QueryBuilder.SortOrder.DESC)
            else -> builder.orderBy("furnitures", "name", QueryBuilder.SortOrder.ASC)
        }

        // Return the results
        return database.query(
            builder.toString(),
            TypedCursor.DataType.LONG,
            TypedCursor.DataType.STRING,
            TypedCursor.DataType.STRING,
            TypedCursor.DataType.STRING,
            TypedCursor.DataType.STRING,
            TypedCursor.DataType.STRING,
            TypedCursor.DataType.STRING,
            TypedCursor.DataType.INT,
            TypedCursor.DataType.FLOAT,
            TypedCursor.DataType.LONG,
            TypedCursor.DataType.LONG,
            TypedCursor.DataType.LONG,
            TypedCursor.DataType.LONG,
            TypedCursor.DataType.LONG,
            TypedCursor.DataType.BIG_DECIMAL,
            TypedCursor.DataType.BIG_DECIMAL,
            TypedCursor.DataType.STRING,
            TypedCursor.DataType.BIG_DECIMAL,
            TypedCursor.DataType.BIG_DECIMAL,
            TypedCursor.DataType.BIG_DECIMAL,
            TypedCursor.DataType.BIG_DECIMAL,
            TypedCursor.DataType.BIG_DECIMAL,
            TypedCursor.DataType.BIG_DECIMAL,
            TypedCursor.DataType.BIG_DECIMAL,
            TypedCursor.DataType.BIG_DECIMAL,
            TypedCursor.DataType.BIG_DECIMAL,
            TypedCursor.DataType.BIG_DECIMAL,
            TypedCursor.DataType.BIG_DECIMAL,
            TypedCursor.DataType.BIG_DECIMAL,
            TypedCursor.DataType.BIG_DECIMAL,
            TypedCursor.DataType.STRING,
            TypedCursor.DataType.STRING,
            TypedCursor.DataType.STRING,
            TypedCursor.DataType.STRING,
            TypedCursor.DataType.STRING,
            TypedCursor.DataType.STRING,
            TypedCursor.DataType.INT,
            TypedCursor.DataType.BIG_DECIMAL,
            TypedCursor.DataType.BIG_DECIMAL,
            TypedCursor.DataType.BIG_DECIMAL,
            TypedCursor.DataType.BIG_DECIMAL,
            TypedCursor.DataType.BIG_DECIMAL,
            TypedCursor.DataType.BIG_DECIMAL,
            TypedCursor.DataType.BIG_DECIMAL,
            TypedCursor.DataType.BIG_DECIMAL,
            TypedCursor.DataType.BIG_DECIMAL,
            TypedCursor.DataType.BIG_DECIMAL,
            TypedCursor.DataType.BIG_DECIMAL,
            TypedCursor.DataType.BIG_DECIMAL,
            TypedCursor.DataType.BIG_DECIMAL,
            TypedCursor.DataType.BIG_DECIMAL,
            TypedCursor.DataType.BIG_DECIMAL,
            TypedCursor.DataType.BIG_DECIMAL,
            TypedCursor.DataType.BIG_DECIMAL,
            TypedCursor.DataType.LONG,
            TypedCursor.DataType.STRING,
            TypedCursor.DataType.LONG,
            TypedCursor.DataType.LONG,
            TypedCursor.DataType.BOOLEAN,
            TypedCursor.DataType.BOOLEAN,
            TypedCursor.DataType.LONG,
            TypedCursor.DataType.STRING,
            TypedCursor.DataType.BOOLEAN,
            TypedCursor.DataType.BOOLEAN,
            TypedCursor.DataType.STRING,
            TypedCursor.DataType.STRING,
            TypedCursor.DataType.BOOLEAN,
            TypedCursor.DataType.LONG,
            TypedCursor.DataType.BOOLEAN,
            TypedCursor.DataType.LONG,
            TypedCursor.DataType.BOOLEAN,
            TypedCursor.DataType.LONG
        )
    }

    /**
     * Returns a single row of eight scalar subqueries, each cast to INTEGER or REAL, and the
     * result columns are read in that order.
     */
    override fun loadFurniture(): DbRow {
        // Distinct collection and provider counts, then the positive min and max of each dimension
        val builder = QueryBuilder(150, null)
        val collections = QueryBuilder(60, null)
        // COUNT(DISTINCT ...) ignores NULLs, so furniture without a collection or provider name is
        // not counted.
        collections.countColumn("furnitures", "collection_id", true)
        collections.from("furnitures")
        builder.selectCast(collections, "INTEGER")
        val providers = QueryBuilder(60, null)
        providers.countColumn("furnitures", "provider_name", true)
        providers.from("furnitures")
        builder.selectCast(providers, "INTEGER")
        val minX = QueryBuilder(60, null)
        minX.selectMin("furnitures", "x")
        minX.from("furnitures")
        // Only strictly positive values take part, so rows with zero or negative dimensions do not
        // pull the minimum down. If no row qualifies, MIN and MAX return NULL.
        minX.whereLong("furnitures", "x", QueryBuilder.Operator.MORE, 0L)
        builder.selectCast(minX, "REAL")
        val maxX = QueryBuilder(60, null)
        maxX.selectMax("furnitures", "x")
        maxX.from("furnitures")
        maxX.whereLong("furnitures", "x", QueryBuilder.Operator.MORE, 0L)
        builder.selectCast(maxX, "REAL")
        val minY = QueryBuilder(60, null)
        minY.selectMin("furnitures", "y")
        minY.from("furnitures")
        minY.whereLong("furnitures", "y", QueryBuilder.Operator.MORE, 0L)
        builder.selectCast(minY, "REAL")
        val maxY = QueryBuilder(60, null)
        maxY.selectMax("furnitures", "y")
        maxY.from("furnitures")
        maxY.whereLong("furnitures", "y", QueryBuilder.Operator.MORE, 0L)
        builder.selectCast(maxY, "REAL")
        val minZ = QueryBuilder(60, null)
        minZ.selectMin("furnitures", "z")
        minZ.from("furnitures")
        minZ.whereLong("furnitures", "z", QueryBuilder.Operator.MORE, 0L)
        builder.selectCast(minZ, "REAL")
        val maxZ = QueryBuilder(60, null)
        maxZ.selectMax("furnitures", "z")
        maxZ.from("furnitures")
        maxZ.whereLong("furnitures", "z", QueryBuilder.Operator.MORE, 0L)
        builder.selectCast(maxZ, "REAL")
        return database.query(
            builder.toString(),
            TypedCursor.DataType.LONG,
            TypedCursor.DataType.LONG,
            TypedCursor.DataType.BIG_DECIMAL,
            TypedCursor.DataType.BIG_DECIMAL,
            TypedCursor.DataType.BIG_DECIMAL,
            TypedCursor.DataType.BIG_DECIMAL,
            TypedCursor.DataType.BIG_DECIMAL,
            TypedCursor.DataType.BIG_DECIMAL
        )
    }

    /**
     * Rebuilds the full-text index from scratch: it clears furnitures_search, reads every
     * furniture with its collection name, writes normalized search rows in batches of 100 through
     * runCached, and finally issues the FTS4 'optimize' command, which merges the index segments.
     * All of this runs while the cursor is open and is closed by use.
     */
    override fun dismissFurniture() {
        // Clear the search table
        database.delete("furnitures_search", null)

        // Get all the required data
        val builder = QueryBuilder(200, null)
        builder.select("furnitures", true, "_id", "name", "reference", "provider_name")
        builder.select("collections", false, "name")
        builder.from("furnitures")
        builder.leftJoin(QueryBuilder.Join("collections", "_id", "furnitures", "collection_id"))
        // The LEFT JOIN keeps furniture without a collection, and their collection_search_name
        // comes from a null string.
        database.query(
            builder.toString(),
            TypedCursor.DataType.LONG,
            TypedCursor.DataType.STRING,
            TypedCursor.DataType.STRING,
            TypedCursor.DataType.STRING,
            TypedCursor.DataType.STRING
        ).use { cursor ->
            // Load required information
            val values = ArrayList<TypedContentValues>()

            while (cursor.moveToNext())
                // rowid is set to the furniture _id, which is what the furnitures_search.rowid =
                // furnitures._id join in searchFurniture depends on. Values are collected in full
                // before any batch is written.
                values.add(TypedContentValues().apply { putLong("rowid",
                    cursor.getLong(0))
                    putString("name",
                        cursor.getStringOrNull(1).normalize())
                    putString("reference",
                        cursor.getStringOrNull(2).normalize())
                    putString("provider_name",
                        cursor.getStringOrNull(3).normalize())
                    putString("collection_search_name",
                        cursor.getStringOrNull(4).normalize()) })

            // Batch them into the database
            CommonUtils.forEachBatch(values, 100, object : Callback<List<TypedContentValues>> {
                // Called once per slice of at most 100 values. For example, 250 rows give slices
                // of 100, 100 and 50.
                override fun call(value: List<TypedContentValues>) {
                    runCached(FurnituresSearchAction(this@FurnitureTable, value))
                }
            })

            // Optimize the search table
            database.execSql("INSERT INTO furnitures_search(furnitures_search) VALUES('optimize');")
        }
    }

    /**
     * Rows come back as furniture _id, name, internal_reference and catalog _id, read in that
     * order.
     */
    override fun clearFurniture(): DbRow {
        // Load non-room furnitures that have no theme
        val builder = QueryBuilder(200, null)
        builder.select("furnitures", true, "_id", "name", "internal_reference")
        builder.select("catalogs", true, "_id")
        builder.from("furnitures")
        builder.leftJoin(QueryBuilder.Join("category_links", "furniture_id", "furnitures", "_id"))
        builder.leftJoin(QueryBuilder.Join("categories", "_id", "category_links", "category_id"))
        builder.leftJoin(QueryBuilder.Join("catalogs", "_id", "categories", "catalog_id"))
        // The inner join drops furniture without a structure as well as furniture whose structure
        // is a room.
        builder.innerJoin(
            QueryBuilder.Join("structures", "_id", "furnitures", "structure_id")
                .addEqualsLong("structures", "is_room", 0L)
        )
        // The first NOT EXISTS excludes furniture with a null theme_id when a default theme exists
        // for the same dressing_id.
        builder.whereNotExists(QueryBuilder(200, null).select("themes", true, "_id")
            .from("themes")
            .whereLongEqual("furnitures", "theme_id", null)
            .whereColumnEquals("themes", "dressing_id", "furnitures", "dressing_id")
            .whereBoolean("themes", "is_default", true))
        // The second NOT EXISTS excludes furniture whose theme_id points at an existing theme.
        // What remains has a missing or dangling theme and no default to fall back on.
        builder.whereNotExists(QueryBuilder(200, null).select("themes", true, "_id")
            .from("themes")
            .whereColumnEquals("themes", "_id", "furnitures", "theme_id"))
        return database.query(
            builder.toString(),
            TypedCursor.DataType.LONG,
            TypedCursor.DataType.STRING,
            TypedCursor.DataType.STRING,
            TypedCursor.DataType.LONG
        )
    }

    /**
     * Returns the same four columns as clearFurniture. Because the category and catalog joins are
     * LEFT, the catalog _id is null for furniture without a category link.
     */
    override fun reloadFurniture(): DbRow {
        // Load the furnitures without a structure
        val builder = QueryBuilder(200, null)
        builder.select("furnitures", true, "_id", "name", "internal_reference")
        builder.select("catalogs", true, "_id")
        builder.from("furnitures")
        builder.leftJoin(QueryBuilder.Join("category_links", "furniture_id", "furnitures", "_id"))
        builder.leftJoin(QueryBuilder.Join("categories", "_id", "category_links", "category_id"))
        builder.leftJoin(QueryBuilder.Join("catalogs", "_id", "categories", "catalog_id"))
        // Selects only rows whose structure_id IS NULL. These are the rows that the structure
        // inner join in clearFurniture leaves out.
        builder.whereLongEqual("furnitures", "structure_id", null)
        return database.query(
            builder.toString(),
            TypedCursor.DataType.LONG,
            TypedCursor.DataType.STRING,
            TypedCursor.DataType.STRING,
            TypedCursor.DataType.LONG
        )
    }

    /**
     * Chooses the stream conversion by call type. An unsupported type throws
     * IllegalArgumentException when sendCall is invoked, not inside the returned stream.
     */
    override fun sendCall(call: ApiCall, content: Flowable<ValueMap>): Flowable<TableValues> = when (call.type) {
        // flatMap runs FurnitureRowMapper on each value map with delayErrors false, so the first
        // error ends the stream. Concurrency and prefetch use Flowable.bufferSize().
        ApiType.TALREREL -> content.flatMap(FurnitureRowMapper, false, Flowable.bufferSize(), Flowable.bufferSize())
        ApiType.GENERIC_SEARCH -> content.map(SearchResultMapper(call))
        // This branch ignores content and emits whatever FurnitureSource produces from the
        // database. BUFFER keeps every emission queued when the subscriber is slower.
        ApiType.FURNITURES_SIMPLE -> Flowable.create(
                FurnitureSource<Any>(database),
                BackpressureStrategy.BUFFER)

        else -> throw IllegalArgumentException("Unsupported api type : ${call.type}")
    }

    /**
     * Creates the first half of every dynamic-field subgroup: a product_sheet_field_id test
     * against the field's id, on the aliased link table. Callers then chain the value test onto
     * the same condition.
     */
    fun newProductSheetCondition(
            field: FurnitureField,
            name: String
    ): QueryBuilder.Condition {
        val condition = QueryBuilder.Condition(false)
        condition.addLong(name, "product_sheet_field_id", field.productSheetField.id())
        return condition
    }
}
