/*
 * Holds one ascending dynamic_field_link index on fieldable_type, then fieldable_id, so lookups by
 * type alone can use it.
 */
package app.cache.tables

import app.core.common.data.database.schema.IndexSql
import app.database.tables.QueryBuilder

object DynamicFieldLinkIndexes
{
    @JvmField
    val linkIndex = IndexSql.createIndexSql(
            "dynamic_field_link",
            QueryBuilder.SortOrder.ASC,
            "fieldable_type",
            "fieldable_id")
}
