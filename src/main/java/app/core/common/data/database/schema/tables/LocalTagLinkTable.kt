/*
 * Holds two statements, each built twice. One is local_tag_link_taggable_type_taggable_id_idx on
 * (taggable_type ASC,taggable_id ASC). The other is local_tag_link_tag_id_idx on tag_id ASC.
 */
package app.core.common.data.database.schema.tables

import app.database.tables.QueryBuilder
import app.core.common.data.database.schema.IndexSql.createIndexSql

object LocalTagLinkTable {
    val TAGGABLE_INDEX = createIndexSql(
        "local_tag_link",
        QueryBuilder.SortOrder.ASC,
        "taggable_type",
        "taggable_id"
    )
    val TAG_ID_INDEX = createIndexSql(
        "local_tag_link",
        QueryBuilder.SortOrder.ASC,
        "tag_id"
    )
    /**
     * Same string as TAGGABLE_INDEX, so with IF NOT EXISTS a second run does nothing.
     */
    val TAGGABLE_INDEX_2 = createIndexSql(
        "local_tag_link",
        QueryBuilder.SortOrder.ASC,
        "taggable_type",
        "taggable_id"
    )
    val TAG_ID_INDEX_2 = createIndexSql(
        "local_tag_link",
        QueryBuilder.SortOrder.ASC,
        "tag_id"
    )
}
