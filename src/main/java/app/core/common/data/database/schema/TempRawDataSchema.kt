/*
 * Holds two single-column ascending index statements for TempRawData: TempRawData_raw_long_1_idx
 * and TempRawData_raw_string_1_idx.
 */
package app.core.common.data.database.schema

import app.core.common.data.database.schema.IndexSql.createIndexSql
import app.database.tables.QueryBuilder

object TempRawDataSchema {
    val RAW_LONG_INDEX = createIndexSql("TempRawData", QueryBuilder.SortOrder.ASC, "raw_long_1")
    val RAW_STRING_INDEX = createIndexSql("TempRawData", QueryBuilder.SortOrder.ASC, "raw_string_1")
}
