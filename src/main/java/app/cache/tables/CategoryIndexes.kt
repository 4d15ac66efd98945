/*
 * Holds three single-column ascending index statements for the categories table, on parent_id,
 * catalog_id and main_category, each exposed to Java as a static field.
 */
package app.cache.tables

import app.core.common.data.database.schema.IndexSql
import app.database.tables.QueryBuilder

object CategoryIndexes
{
    @JvmField
    val parentIdIndex = IndexSql.createIndexSql(
            "categories",
            QueryBuilder.SortOrder.ASC,
            "parent_id")

    @JvmField
    val catalogIdIndex = IndexSql.createIndexSql(
            "categories",
            QueryBuilder.SortOrder.ASC,
            "catalog_id")

    @JvmField
    val mainCategoryIndex = IndexSql.createIndexSql(
            "categories",
            QueryBuilder.SortOrder.ASC,
            "main_category")
}
