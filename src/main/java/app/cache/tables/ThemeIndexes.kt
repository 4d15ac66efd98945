package app.cache.tables

import app.core.common.data.database.schema.IndexSql
import app.database.tables.QueryBuilder

object ThemeIndexes
{
    // Leads with cc, then _id, on the themes_cc_s table.
    @JvmField
    val ccSearchIndex: String = IndexSql.createIndexSql(
            "themes_cc_s",
            QueryBuilder.SortOrder.ASC,
            "cc",
            "_id")
}
