/*
 * Builds CREATE INDEX IF NOT EXISTS statements for the schema objects, naming each index from its
 * table and columns.
 */
package app.core.common.data.database.schema

import app.database.tables.QueryBuilder

object IndexSql {

    fun createIndexSql(table: String, order: QueryBuilder.SortOrder, vararg columns: String): String {
        val orderString: String = when (order) {
            QueryBuilder.SortOrder.ASC -> " ASC"
            QueryBuilder.SortOrder.DESC -> " DESC"
            else -> throw IllegalArgumentException("Unsuported order by : $order")
        }
        val builder = StringBuilder()
            .append("CREATE INDEX IF NOT EXISTS ")
            .append(table)
            .append("_")
        // The index name is the table, then each column, each followed by an underscore, then idx:
        // user_capture with project_id gives user_capture_project_id_idx.
        for (col in columns) {
            builder.append(col).append("_")
        }
        builder.append("idx ON ").append(table).append("(")
        // commaFlag puts commas only between columns, and every column gets the same order, so
        // category, name gives (category ASC,name ASC).
        var commaFlag = false
        for (col in columns) {
            if (commaFlag) {
                builder.append(",")
            }
            commaFlag = true
            builder.append(col).append(orderString)
        }
        return builder.append(")").toString()
    }
}
