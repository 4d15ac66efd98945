/*
 * Holds index statements for user_capture. All five fields hold the same string, creating
 * user_capture_project_id_idx on project_id ASC. Because of IF NOT EXISTS, running any of them
 * after the first has no further effect.
 */
package app.core.common.data.database.schema.tables

import app.database.tables.QueryBuilder
import app.core.common.data.database.schema.IndexSql

object UserCaptureTable {
    val PROJECT_ID_INDEX =
        IndexSql.createIndexSql("user_capture", QueryBuilder.SortOrder.ASC, "project_id")
    val PROJECT_ID_INDEX_2 =
        IndexSql.createIndexSql("user_capture", QueryBuilder.SortOrder.ASC, "project_id")
    val PROJECT_ID_INDEX_3 =
        IndexSql.createIndexSql("user_capture", QueryBuilder.SortOrder.ASC, "project_id")
    val PROJECT_ID_INDEX_4 =
        IndexSql.createIndexSql("user_capture", QueryBuilder.SortOrder.ASC, "project_id")
    val PROJECT_ID_INDEX_5 =
        IndexSql.createIndexSql("user_capture", QueryBuilder.SortOrder.ASC, "project_id")
}
