/*
 * All three fields hold the same statement, creating whitepage_capture_mask_capture_id_idx on
 * capture_id ASC. IF NOT EXISTS makes repeats do nothing.
 */
package app.core.common.data.database.schema.tables

import app.database.tables.QueryBuilder
import app.core.common.data.database.schema.IndexSql

object WhitepageCaptureMaskTable {
    val CAPTURE_ID_INDEX =
        IndexSql.createIndexSql("whitepage_capture_mask", QueryBuilder.SortOrder.ASC, "capture_id")
    val CAPTURE_ID_INDEX_2 =
        IndexSql.createIndexSql("whitepage_capture_mask", QueryBuilder.SortOrder.ASC, "capture_id")
    val CAPTURE_ID_INDEX_3 =
        IndexSql.createIndexSql("whitepage_capture_mask", QueryBuilder.SortOrder.ASC, "capture_id")
}
