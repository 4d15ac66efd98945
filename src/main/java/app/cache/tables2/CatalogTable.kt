/*
 * Defines the cache table "catalogs": its schema, how it is reset, and how its rows are read back.
 * Server records reaching sendCall are mapped one by one by CatalogRowMapper, whose keys match the
 * columns created in create. loadCategories reads full catalog rows, optionally limited to one
 * catalog id and/or to catalogs joined to a given category. loadCategory reads currency and cart
 * URL from catalog_configurations instead.
 */
package app.cache.tables2

import app.cache.database.DatabaseCache
import app.catalog.view.action.CategoryActions
import app.catalog.view.action.CategoryActions.CategoryKind
import app.common.Pair2
import app.data.cached.DataLayerManager
import app.data.cached.DbRow
import app.database.tables.QueryBuilder
import app.database.tables.TableValues
import app.database.tables.TypedCursor.DataType.BIG_DECIMAL
import app.database.tables.TypedCursor.DataType.BOOLEAN
import app.database.tables.TypedCursor.DataType.INT
import app.database.tables.TypedCursor.DataType.LONG
import app.database.tables.TypedCursor.DataType.STRING
import app.database.tables.ValueMap
import com.talrerel.osmose.core.model.objects.runtime.api.ApiCall
import io.reactivex.rxjava3.core.Flowable

/** Catalogs.  */
class CatalogTable(
    cacheManager: DatabaseCache,
    dataLayerType: DataLayerManager.DataLayerType
) : CacheTable(cacheManager, dataLayerType), CategoryActions {

    override val tableName get() = "catalogs"

    override val linkedTables = emptyList<Pair2<String, String>>()

    /**
     * Each emitted ValueMap becomes one TableValues. An exception thrown by the mapper reaches
     * subscribers as an error of the Flowable.
     */
    override fun sendCall(call: ApiCall, content: Flowable<ValueMap>): Flowable<TableValues> = content.map(CatalogRowMapper)

    override fun create() {
        // Column names must match CatalogRowMapper's keys, and the column order must match the
        // positional type list in loadCategories. measurement_system is declared NOT NULL, which
        // the mapper's METRIC fallback satisfies.
        database.execSql(
                "CREATE TABLE catalogs (_id INTEGER PRIMARY KEY,name TEXT,short_name TEXT,description TEXT,furniture_description_tabs TEXT,visualization_mode TEXT,company_id INTEGER,catalog_photo_style TEXT,photo_style TEXT,accessories_photo_style TEXT,shades_photo_style TEXT,shade_categories_photo_style TEXT,x TEXT,y TEXT,z TEXT,currency TEXT,primary_category INTEGER,secondary_category INTEGER,datasheet BOOLEAN,extended_cells BOOLEAN,price_coefficient REAL,option_string_1 TEXT,option_string_2 TEXT,option_string_3 TEXT,option_string_4 TEXT,option_string_5 TEXT,option_number_1 TEXT,option_number_2 TEXT,option_number_3 TEXT,option_number_4 TEXT,option_number_5 TEXT,parametric_depth_default REAL,parametric_depth_max REAL,parametric_depth_min REAL,parametric_height_default REAL,parametric_height_max REAL,parametric_height_min REAL,parametric_width_default REAL,parametric_width_max REAL,parametric_width_min REAL,parametric_door_max_width REAL,parametric_door_min_width REAL,accessory_order TEXT,location_order TEXT,assembly_theme_order TEXT,capture_order TEXT,category_order TEXT,dressing_theme_order TEXT,furniture_order TEXT,furniture_variant_order TEXT,shade_order TEXT,shade_category_order TEXT,tag_order TEXT,video_order TEXT,zone_order TEXT,x_search_enabled BOOLEAN,x_search_name TEXT,y_search_enabled BOOLEAN,y_search_name TEXT,z_search_enabled BOOLEAN,z_search_name TEXT,name_search_enabled BOOLEAN,name_search_name TEXT,reference_search_enabled BOOLEAN,reference_search_name TEXT,collection_search_enabled BOOLEAN,collection_search_name TEXT,provider_search_enabled BOOLEAN,provider_search_name TEXT,measurement_system TEXT NOT NULL,language_preferred TEXT,language_fallback TEXT,cart_url TEXT )")
        // Indexes company_id in ascending order.
        database.execSql("CREATE INDEX catalogs_company_id_idx ON catalogs(company_id ASC)")
    }

    override fun prepareTable(drop: Boolean) {
        val db = this.database
        // With drop set, the whole table and its index are removed. Otherwise the rows are deleted
        // with no filter and the schema stays in place.
        if (drop) {
            db.execSql("DROP TABLE IF EXISTS " + tableName)
        } else {
            db.delete(tableName, null)
        }
    }

    override fun loadCategories(
        categoryId: Long?,
        category: Pair2<CategoryKind, Long>?
    ): DbRow {
        val qb = QueryBuilder(400, null)
        qb.select(tableName, true)
        qb.from(tableName)
        // With a category key, categories is inner-joined to this table, so only catalogs having a
        // matching category row are returned.
        if (category != null) {
            qb.innerJoin(
                QueryBuilder.Join(
                    "categories",
                    "catalog_id",
                    tableName,
                    "_id"
                )
            )
            // Only a CATEGORIES key can filter this table; any other kind fails fast instead of
            // returning an unfiltered list.
            when (category.first) {
                CategoryKind.CATEGORIES -> qb.whereLongEqual("categories", "_id", category.second)
                else -> throw IllegalArgumentException("Unknow catalog foreign key type !")
            }
        }
        // categoryId is compared with the catalog's own _id. It can be combined with the category
        // filter above, and when both are null every catalog row is read.
        if (categoryId != null) {
            qb.whereLongEqual(tableName, "_id", categoryId)
        }
        // The types are positional, one per column in CREATE TABLE order. Adding, removing or
        // reordering a column requires the same change here. REAL columns are read back as
        // BIG_DECIMAL.
        return this.database.query(
            qb.toString(),
            LONG,
            STRING,
            STRING,
            STRING,
            STRING,
            STRING,
            INT,
            STRING,
            STRING,
            STRING,
            STRING,
            STRING,
            STRING,
            STRING,
            STRING,
            STRING,
            LONG,
            LONG,
            BOOLEAN,
            BOOLEAN,
            BIG_DECIMAL,
            STRING,
            STRING,
            STRING,
            STRING,
            STRING,
            STRING,
            STRING,
            STRING,
            STRING,
            STRING,
            BIG_DECIMAL,
            BIG_DECIMAL,
            BIG_DECIMAL,
            BIG_DECIMAL,
            BIG_DECIMAL,
            BIG_DECIMAL,
            BIG_DECIMAL,
            BIG_DECIMAL,
            BIG_DECIMAL,
            BIG_DECIMAL,
            BIG_DECIMAL,
            STRING,
            STRING,
            STRING,
            STRING,
            STRING,
            STRING,
            STRING,
            STRING,
            STRING,
            STRING,
            STRING,
            STRING,
            STRING,
            BOOLEAN,
            STRING,
            BOOLEAN,
            STRING,
            BOOLEAN,
            STRING,
            BOOLEAN,
            STRING,
            BOOLEAN,
            STRING,
            BOOLEAN,
            STRING,
            BOOLEAN,
            STRING,
            STRING,
            STRING,
            STRING,
            STRING
        )
    }

    /**
     * The query runs on catalog_configurations, not on this table. It matches catalog_id against
     * the given id and returns currency and cart_url, in that order, as strings.
     */
    override fun loadCategory(categoryId: Long): DbRow {
        val qb = QueryBuilder(400, null)
        qb.select("catalog_configurations", true, "currency", "cart_url")
        qb.from("catalog_configurations")
        qb.whereLongEqual("catalog_configurations", "catalog_id", categoryId)
        return this.database.query(qb.toString(),
                                   STRING,
                                   STRING)
    }
}
