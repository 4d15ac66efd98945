/*
 * Holds one ascending shade_category_links index, keyed by shade_id first and shade_category_id
 * second.
 */
package app.cache.tables

import app.core.common.data.database.schema.IndexSql
import app.database.tables.QueryBuilder

object ShadeCategoryLinkIndexes
{
    @JvmField
    val linkIndex = IndexSql.createIndexSql(
            "shade_category_links",
            QueryBuilder.SortOrder.ASC,
            "shade_id",
            "shade_category_id")
}
