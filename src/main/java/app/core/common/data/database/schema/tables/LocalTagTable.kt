/*
 * Both fields hold the same two-column statement: local_tag_category_name_idx on
 * local_tag(category ASC,name ASC).
 */
package app.core.common.data.database.schema.tables

import app.database.tables.QueryBuilder
import app.core.common.data.database.schema.IndexSql

object LocalTagTable {
    val CATEGORY_NAME_INDEX =
        IndexSql.createIndexSql("local_tag", QueryBuilder.SortOrder.ASC, "category", "name")
    val CATEGORY_NAME_INDEX_2 =
        IndexSql.createIndexSql("local_tag", QueryBuilder.SortOrder.ASC, "category", "name")
}
