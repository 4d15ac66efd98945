/*
 * Both fields hold the same statement, creating TempProjectTagLinks_project_id_idx on project_id
 * ASC.
 */
package app.core.common.data.database.schema

import app.database.tables.QueryBuilder

object TempProjectTagLinksSchema {
    val PROJECT_ID_INDEX =
        IndexSql.createIndexSql("TempProjectTagLinks", QueryBuilder.SortOrder.ASC, "project_id")
    val PROJECT_ID_INDEX_COPY =
        IndexSql.createIndexSql("TempProjectTagLinks", QueryBuilder.SortOrder.ASC, "project_id")
}
