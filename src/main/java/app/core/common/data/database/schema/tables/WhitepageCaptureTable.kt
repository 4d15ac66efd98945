/*
 * Holds index statements for whitepage_capture. Each of the six fields holds the same string,
 * creating whitepage_capture_project_id_idx on project_id ASC. Because of IF NOT EXISTS, only the
 * first one executed creates the index, and the remaining five find it already present and leave
 * the schema unchanged.
 */
package app.core.common.data.database.schema.tables

import app.database.tables.QueryBuilder
import app.core.common.data.database.schema.IndexSql

object WhitepageCaptureTable {
    val PROJECT_ID_INDEX =
        IndexSql.createIndexSql("whitepage_capture", QueryBuilder.SortOrder.ASC, "project_id")
    val PROJECT_ID_INDEX_2 =
        IndexSql.createIndexSql("whitepage_capture", QueryBuilder.SortOrder.ASC, "project_id")
    val PROJECT_ID_INDEX_3 =
        IndexSql.createIndexSql("whitepage_capture", QueryBuilder.SortOrder.ASC, "project_id")
    val PROJECT_ID_INDEX_4 =
        IndexSql.createIndexSql("whitepage_capture", QueryBuilder.SortOrder.ASC, "project_id")
    val PROJECT_ID_INDEX_5 =
        IndexSql.createIndexSql("whitepage_capture", QueryBuilder.SortOrder.ASC, "project_id")
    val PROJECT_ID_INDEX_6 =
        IndexSql.createIndexSql("whitepage_capture", QueryBuilder.SortOrder.ASC, "project_id")
}
