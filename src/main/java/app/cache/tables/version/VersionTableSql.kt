/*
 * Builds the table and index SQL shared by photo_versions and video_versions, so the two schemas
 * stay identical.
 */
package app.cache.tables.version

import app.core.common.data.database.schema.IndexSql
import app.database.tables.QueryBuilder

object VersionTableSql
{
    @JvmStatic
    fun createTable(tableName: String): String = StringBuilder().apply {
        append("CREATE TABLE ").append(tableName).append(" (")
        append("_id").append(" INTEGER")
        append(" PRIMARY KEY").append(",").append("catalog_id").append(" INTEGER")
        append(",").append("fileable_type").append(" TEXT").append(",")
        append("fileable_id").append(" INTEGER").append(",").append("lang_id")
        append(" INTEGER").append(",").append("orientation").append(" TEXT")
        append(")")
    }.toString()

    // The index leads with fileable_type, so lookups by type alone or by type plus id can use it.
    @JvmStatic
    fun createIndexes(tableName: String): String =
            IndexSql.createIndexSql(tableName, QueryBuilder.SortOrder.ASC, "fileable_type", "fileable_id")
}
