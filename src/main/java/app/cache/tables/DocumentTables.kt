/*
 * Builds the CREATE TABLE text for documents and for documents_temp from one shared builder, so
 * both tables get the same columns and the same unique rule. It also holds one composite index for
 * the temp table and four indexes for the main table.
 */
package app.cache.tables

import app.core.common.data.database.schema.IndexSql
import app.database.tables.QueryBuilder
import com.google.common.base.Joiner
import java.util.Arrays

object DocumentTables
{
    object DocumentTableBuilder
    {
        // Appends the columns in a fixed order and ends with a table-level constraint. For
        // "documents" the text begins "CREATE TABLE documents (_id INTEGER PRIMARY KEY,internal_id
        // INTEGER,". The name is inserted unquoted.
        @JvmStatic
        fun createTable(tableName: String): String = StringBuilder().apply {
            append("CREATE TABLE ").append(tableName).append(" (")
            append("_id").append(" INTEGER")
            append(" PRIMARY KEY").append(",").append("internal_id").append(" INTEGER")
            append(",").append("internal_type").append(" TEXT").append(",")
            append("url").append(" VARCHAR").append(",").append("size")
            append(" INTEGER").append(",").append("position").append(" INTEGER")
            append(",").append("fileable_id").append(" INTEGER").append(",")
            append("fileable_type").append(" VARCHAR").append(",").append("file_type")
            append(" VARCHAR").append(",").append("directory").append(" VARCHAR")
            // downloaded and ignored are NOT NULL and have no default, so every insert must supply
            // both flags.
            append(",").append("downloaded").append(" BOOLEAN").append(" NOT NULL")
            append(",").append("ignored").append(" BOOLEAN").append(" NOT NULL")
            append(",").append("last_modification").append(" DATETIME").append(",")
            // The comma after last_modification is closed by this constraint, giving "UNIQUE
            // (internal_type,fileable_type,internal_id) ON CONFLICT ABORT  )". An insert that
            // repeats all three values fails.
            val columns = arrayOf("internal_type", "fileable_type", "internal_id")
            val unique = StringBuilder(" UNIQUE (")
            Joiner.on(',').appendTo(unique, Arrays.asList(*columns))
            append(unique.append(") ON CONFLICT ABORT ").toString())
            append(" )")
        }.toString()
    }

    @JvmField
    val createTableSql = DocumentTableBuilder.createTable("documents")

    object DocumentsTempTables
    {
        @JvmField
        val createTempTableSql = DocumentTableBuilder.createTable("documents_temp")

        @JvmField
        val tempIndex = IndexSql.createIndexSql(
                "documents_temp",
                QueryBuilder.SortOrder.ASC,
                "internal_id",
                "internal_type",
                "last_modification")
    }

    // fileableIndex and fileTypeIndex hold the same three columns in different orders. Queries
    // that lead with fileable_id and queries that lead with file_type each get an index whose
    // first column matches.
    @JvmField
    val fileableIndex = IndexSql.createIndexSql(
            "documents",
            QueryBuilder.SortOrder.ASC,
            "fileable_id",
            "file_type",
            "fileable_type")

    @JvmField
    val fileTypeIndex = IndexSql.createIndexSql(
            "documents",
            QueryBuilder.SortOrder.ASC,
            "file_type",
            "fileable_type",
            "fileable_id")

    @JvmField
    val downloadIndex = IndexSql.createIndexSql(
            "documents",
            QueryBuilder.SortOrder.ASC,
            "downloaded",
            "ignored")

    @JvmField
    val internalIndex = IndexSql.createIndexSql(
            "documents",
            QueryBuilder.SortOrder.ASC,
            "internal_id",
            "internal_type")
}
