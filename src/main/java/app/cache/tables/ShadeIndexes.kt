/*
 * Holds index statements for shades on catalog_id and for shades_cc_search on config_choice, then
 * _id. The layout is the same as in AccessoryIndexes.
 */
package app.cache.tables

import app.core.common.data.database.schema.IndexSql
import app.database.tables.QueryBuilder

object ShadeIndexes
{
    @JvmField
    val catalogIdIndex = IndexSql.createIndexSql(
            "shades",
            QueryBuilder.SortOrder.ASC,
            "catalog_id")

    @JvmField
    val ccSearchIndex = IndexSql.createIndexSql(
            "shades_cc_search",
            QueryBuilder.SortOrder.ASC,
            "config_choice",
            "_id")
}
