/*
 * Holds the index statements for the accessories table and the accessories_cc_search table. Both
 * are built once, when the object is first accessed.
 */
package app.cache.tables

import app.core.common.data.database.schema.IndexSql
import app.database.tables.QueryBuilder

object AccessoryIndexes
{
    @JvmField
    val catalogIdIndex = IndexSql.createIndexSql(
            "accessories",
            QueryBuilder.SortOrder.ASC,
            "catalog_id")

    @JvmField
    val ccSearchIndex = IndexSql.createIndexSql(
            "accessories_cc_search",
            QueryBuilder.SortOrder.ASC,
            "config_choice",
            "_id")
}
