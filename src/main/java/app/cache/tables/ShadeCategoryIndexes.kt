/*
 * Holds one ascending index statement on parent_id for the shade_categories table.
 */
package app.cache.tables

import app.core.common.data.database.schema.IndexSql
import app.database.tables.QueryBuilder

object ShadeCategoryIndexes
{
    @JvmField
    val parentIdIndex = IndexSql.createIndexSql(
            "shade_categories",
            QueryBuilder.SortOrder.ASC,
            "parent_id")
}
