/*
 * Builds the table and index SQL shared by accessory_location and accessory_zone. Both tables
 * therefore get identical columns and an index on object_type, then object_id.
 */
package app.cache.tables.accessory.common

import app.core.common.data.database.schema.IndexSql
import app.database.tables.QueryBuilder

object AccessoryTableSql
{
    @JvmStatic
    fun createTable(tableName: String): String = StringBuilder().apply {
        append("CREATE TABLE ").append(tableName).append(" (")
        append("_id").append(" INTEGER")
        append(" PRIMARY KEY").append(",").append("object_id").append(" INTEGER")
        append(" NOT NULL").append(",").append("object_type").append(" TEXT")
        append(" NOT NULL").append(",").append("target_id").append(" INTEGER")
        append(" NOT NULL").append(",").append("name").append(" TEXT")
        append(",").append("guidance").append(" TEXT").append(",")
        append("config_target").append(" TEXT").append(",").append("rotation_increment")
        append(" INTEGER").append(" )")
    }.toString()

    @JvmStatic
    fun createIndexes(tableName: String): String =
            IndexSql.createIndexSql(tableName, QueryBuilder.SortOrder.ASC, "object_type", "object_id")
}
