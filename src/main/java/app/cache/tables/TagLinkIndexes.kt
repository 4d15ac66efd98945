/*
 * Holds two tag_links index statements. One is on taggable_type, then taggable_id, for finding an
 * object's links; the other is on tag_id, for finding a tag's links.
 */
package app.cache.tables

import app.core.common.data.database.schema.IndexSql
import app.database.tables.QueryBuilder

object TagLinkIndexes
{
    @JvmField
    val taggableIndex = IndexSql.createIndexSql(
            "tag_links",
            QueryBuilder.SortOrder.ASC,
            "taggable_type",
            "taggable_id")

    @JvmField
    val tagIdIndex = IndexSql.createIndexSql(
            "tag_links",
            QueryBuilder.SortOrder.ASC,
            "tag_id")
}
